package com.jaltatia.sce.runtime.connectivity.cti;

public interface ICTICallOperation {
	/**
	 * The call has been delivered.
	 */
	public static final String DELIVERED = "delivered";
	/**
	 * The call has been established.
	 */
	public static final String ESTABLISHED = "established";
	/**
	 * The call has been held.
	 */
	public static final String HELD = "held";
	/**
	 * The call has been conferenced.
	 */
	public static final String CONFERENCED = "conferenced";
	/**
	 * The call has been disconnected.
	 */
	public static final String DISCONNECTED = "disconnected";
	/**
	 * The call has been transferred.
	 */
	public static final String TRANSFERED = "transfered";
	/**
	 * The call has been initiated.
	 */
	public static final String INITIATED = "initiated";
	/**
	 * The call has been originated.
	 */
	public static final String ORIGINATED = "originated";
	/**
	 * The call failed due to a busy signal.
	 */
	public static final String BUSY = "busy";
	/**
	 * The call operation failed. 
	 */
	public static final String FAILED = "failed";
	/**
	 * The call failed due to no answer.
	 */
	public static final String NO_ANSWER = "noanswer";
	/**
	 * The call failed due to a bad destination address.
	 */
	public static final String UNREACHABLE = "unreachable";
	/**
	 * The event has an unknown state.
	 */
	public static final String UNKNOWN = "unknown";

	/**
	 * Request names of the CTI operations.
	 */
	public static final String CALLINFOINITIALCALL_REQ = "callinfoInitialCall";
	/**
	 * Request names as sent to the server; they are case-sensitive and must match what the server
	 * expects.
	 */
	public static final String CALLINFO_REQ = "callinfo";
	public static final String DIAL_REQ = "dial";
	public static final String BLIND_CALL_REQ = "blindcall";
	public static final String CONSULTATION_CALL_REQ = "consultationcall";
	public static final String HOLD_REQ = "hold";
	public static final String RETRIEVE_REQ = "retrieve";
	public static final String DISCONNECT_REQ = "disconnect";
	public static final String TRANSFER_REQ = "transfer";
	public static final String CONFERENCE_REQ = "conference";
	public static final String CONFERENCE_PARTY_REQ = "conferenceparty";
	public static final String DISCONNECT_CONFERENCE_PARTY_REQ = "disconnectconferenceparty";
	public static final String SET_DISCONNECT_UUI_CONFERENCE_REQ = "setdisconnectUUIconference";

	void doOperation();
}
