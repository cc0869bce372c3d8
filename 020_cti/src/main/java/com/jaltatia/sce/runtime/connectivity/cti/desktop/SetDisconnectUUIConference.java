/*
 * Sends a set-disconnect-UUI command for a conference over the desktop CTI message channel. The
 * constructor fixes the UUI text, and doOperation sends it after the fixed prefix and then waits
 * for a reply, which handleResponse leaves unused.
 */
package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

public class SetDisconnectUUIConference extends CTICallOperation {
	private String UUI;

	public SetDisconnectUUIConference(SCESession session,
			Object conferenceCallData, Object UUI, boolean UUIasASCII) {
		super(session);
		// A VariableName is read from the session here, at construction, so later changes to that
		// variable do not reach the sent message.
		if (UUI instanceof VariableName)
			this.UUI = VariableUtil.getVariableValue(session, (VariableName) UUI);
		else if (UUI instanceof String)
			this.UUI = (String) UUI;
		else
			throw new IllegalArgumentException("Illegal UUI type "
					+ UUI.getClass().getName());
	}

	protected void handleResponse(String message) {
		/* Do nothing with the response. */

	}

	public void doOperation() {
		sendMessage("setdisconnectUUIconference:" + UUI);
		receiveMessage();
	}
}
