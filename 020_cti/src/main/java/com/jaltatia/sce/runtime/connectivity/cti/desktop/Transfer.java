package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtimecommon.SCESession;

public class Transfer extends Merge {

	public Transfer(SCESession session, Object heldCallId, Object activeCallId) {
		super(session, heldCallId, activeCallId);
	}

	public Transfer(SCESession session) {
		super(session, null, null);
	}

	/**
	 * This receives the status (eg TRANSFERING) and sets the state property of
	 * the current call object.
	 * 
	 */
	protected void handleResponse(String message) {
		// The reply text is stored as the state of the current call as it stands, with no check or
		// mapping.
		CallInfoData callInfo = getCurrentCallInfo();
		callInfo.setState(message);
	}

	/**
	 * We have not merged anything here, so do nothing.
	 * 
	 */
	protected void setController(Object call, Object connection) throws Exception {
		// do nothing.
	}

	/**
	 * Sends the transfer request for the held call to the DesktopConnector
	 * and waits for its reply.
	 * 
	 */

	protected void doMerge(Object callA, Object callB) throws Exception {
		// Only the held call id goes into the request. callA and callB are not used, so with the
		// session-only constructor the held id comes from whatever Merge resolves for null.
		sendMessage("transfer:" + getHeldCallId());
		receiveMessage();
	}

}
