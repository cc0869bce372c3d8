package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * RemoveConferenceParty
 *
 * RemoveConferenceParty extends ConferenceParty and executes a disconnect of a conference party.
 *
 *
 */

public class RemoveConferenceParty extends ConferenceParty {
	/**
	 * Constructor
	 * RemoveConferenceParty constructor
	 * 
	 * @param session - SCESession reference for the this phone call
	 * @param callData	-		The variable with the callId
	 * @param partyNumber		-		The number of the conference party
	 */
	public RemoveConferenceParty(SCESession session, 
			Object callData,
			Object partyNumber) {
		// Validation of callData and partyNumber is left to ConferenceParty.
		super(session, callData, partyNumber);
	}

	/**
	 * Format the servlet name and parameters for this call type
	 */
	public String getServletNameParams() {
		try 
		{
			if(isIR()) {
				// Call id and party number are encoded together, and the extension segment
				// separately. In both, "&" and "=" are percent-encoded. isIR selects "channel"
				// rather than "extension".
				return("/aesconnector/DisconnectParty?" + URLEncoder.encode("callid=" + getConferenceCallId() + "&partyNumber=" + getPartyNumber(), "UTF-8") + URLEncoder.encode("&channel=" + getExtensionFromSession(), "UTF-8"));
			}
			else {
				return("/aesconnector/DisconnectParty?" + URLEncoder.encode("callid=" + getConferenceCallId() + "&partyNumber=" + getPartyNumber(), "UTF-8") + URLEncoder.encode("&extension=" + getExtensionFromSession(), "UTF-8"));
			}
		} 
		catch (UnsupportedEncodingException uee) 
		{
			return null;
		}
	}

} // end class RemoveConferenceParty
