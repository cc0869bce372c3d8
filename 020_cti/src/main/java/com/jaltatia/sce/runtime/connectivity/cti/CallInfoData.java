package com.jaltatia.sce.runtime.connectivity.cti;

import java.util.ArrayList;
import java.util.List;

/**
 * One call's information as returned by the CTI server, with fields joined by ':' and calls
 * separated by ';'.
 */
public class CallInfoData {

	/**
	 * The delimiter for the fields of the callinfo data.
	 */
	public static final String FIELD_DELIMITER = ":";
	/**
	 * The delimiter for the individual callinfo data element.
	 */
	public static final String CALLINFO_DELIMITER = ";";
	/**
	 * The default value when the ucid is unknown.
	 */
	public static final String UNKNOWN_UCID = "00000000000000000000";
	/**
	 * The default value when the state is unknown.
	 */
	public static final String UNKNOWN_STATE = "UNKNOWN";

	/**
	 * Creates a {@code CallInfoData} object with an unknown state.
	 * 
	 * @param callId
	 *            the cti id for the call.
	 * @param extension
	 *            the cti extension with which the call is associated.
	 * @param callingNumber
	 *            the call's calling number.
	 * @param calledNumber
	 *            the call's called number.
	 * @param ucId
	 *            the universal call identifier of the call.
	 * @param uui
	 *            the user-to-user information for the call.
	 */
	public CallInfoData(String callId, String callingNumber,
			String calledNumber, String extension, String ucId, String uui) {
		this(callId, callingNumber, calledNumber, extension, ucId, uui,
				UNKNOWN_STATE);
	}

	/**
	 * Creates a {@code CallInfoData} object.
	 * 
	 * @param callId
	 *            the cti id for the call.
	 * @param extension
	 *            the cti extension with which the call is associated.
	 * @param callingNumber
	 *            the call's calling number.
	 * @param calledNumber
	 *            the call's called number.
	 * @param ucId
	 *            the universal call identifier of the call.
	 * @param uui
	 *            the user-to-user information for the call.
	 * @param state
	 *            the state of the call (DELIVERED, ESTABLISHED, etc)
	 */
	public CallInfoData(String callId, String callingNumber,
			String calledNumber, String extension, String ucId, String uui,
			String state) {
		_callId = callId;
		_callingNumber = callingNumber;
		_calledNumber = calledNumber;
		_extension = extension;
		_ucId = ucId;
		_uui = uui;
		_state = state;
	}

	/**
	 * Parses call information data out of the response from the cti server.
	 * 
	 * @param data
	 *            the response from the cti server.
	 * @return a list of {@code CallInfoData} objects.
	 */
	public static List parseCallInfo(final String data) {
		// the call info is a string of fields separated by : and call info is separated by ;
		// fields are callid:callingnumber:callednumber:extension:ucid:uui:state
		final String[] info = data.split(CALLINFO_DELIMITER);
		// An empty data string gives one empty entry, which is dropped below, so the result is an
		// empty list.
		final int numCalls = info.length;
		List<CallInfoData> callInfo = new ArrayList<CallInfoData>(numCalls);
		for (int i = 0; i < numCalls; ++i) {
			final String[] tokens = info[i].split(FIELD_DELIMITER);
			// Entries that do not have exactly seven fields are skipped without notice, including
			// any UUI that contains ':'. String.split drops trailing empty fields, so a call whose
			// state is empty has fewer than seven tokens and is also skipped.
			if (tokens.length == 7) {
				// The parsed state (tokens[6]) becomes the call's initial state.
				CallInfoData cid = new CallInfoData(tokens[0], tokens[1],
						tokens[2], tokens[3], tokens[4], tokens[5], tokens[6]);
				callInfo.add(cid);
			}
		}

		return callInfo;
	}

	/**
	 * Gets the cti id for the call
	 * 
	 * @return the cti call id
	 */
	public String getCallId() {
		return _callId;
	}

	/**
	 * Gets the extension with which the call is associated.
	 * 
	 * @return the extension for the call.
	 */
	public String getExtension() {
		return _extension;
	}

	/**
	 * Gets the called number.
	 * 
	 * @return called number.
	 */
	public String getCalledNumber() {
		return _calledNumber;
	}

	/**
	 * Get the calling number.
	 * 
	 * @return calling number.
	 */
	public String getCallingNumber() {
		return _callingNumber;
	}

	/**
	 * Gets the Universal Call Identifier.
	 * 
	 * @return the UCID.
	 */
	public String getUCID() {
		return _ucId;
	}

	/**
	 * Gets the user-to-user information.
	 * 
	 * @return user-to-user information.
	 */
	public String getUUI() {
		return _uui;
	}

	/**
	 * Gets the state of the call
	 * 
	 * @return the state of the call.
	 */
	public String getState() {
		return _state;
	}

	/**
	 * The only mutable field; the state changes as CTI events arrive.
	 */
	public void setState(final String state) {
		_state = state;
	}

	/**
	 * Gets an string representation of the call info.
	 * 
	 * @return call information string.
	 */
	@Override
	public String toString() {
		// Writes the same seven-field ':' layout that parseCallInfo reads, for example
		// "12:5551000:5552000:3001:ucid:uui:UNKNOWN". A null field is written as "null".
		StringBuilder sb = new StringBuilder();
		sb.append(_callId);
		sb.append(FIELD_DELIMITER);
		sb.append(_callingNumber);
		sb.append(FIELD_DELIMITER);
		sb.append(_calledNumber);
		sb.append(FIELD_DELIMITER);
		sb.append(_extension);
		sb.append(FIELD_DELIMITER);
		sb.append(_ucId);
		sb.append(FIELD_DELIMITER);
		sb.append(_uui);
		sb.append(FIELD_DELIMITER);
		sb.append(_state);
		return sb.toString();
	}

	private final String _callId;

	private final String _calledNumber;

	private final String _callingNumber;

	private final String _extension;

	private final String _ucId;

	private final String _uui;

	private String _state = CallInfoData.UNKNOWN_STATE;
}
