package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * Transfer
 *
 * Transfer extends CTICommand and executes a transfer of the held call to the active call.
 *
 *
 */

public class Transfer extends CTICommand {
	
	private VariableName heldCallData;
	private VariableName activeCallData;

	/**
	 * Constructor
	 * Transfer constructor
	 * 
	 * @param session - SCESession reference for the this phone call
	 * @param heldCallData		-		The variable with the held callId
	 * @param activeCallData	-		The variable with the active callId
	 */
	public Transfer(SCESession session, 
			Object heldCallData,
			Object activeCallData) {
		super(session);
		// Both arguments are cast without checks: a non-VariableName throws ClassCastException,
		// and a null fails later in the id lookups.
		this.heldCallData = (VariableName)heldCallData;
		this.activeCallData = (VariableName)activeCallData;
	}

	/**
	 * Process the response of making this CTI command.
	 * @param rawResponse raw XML serialized data from servlet
	 */
	public void processResponse(String rawResponse) {
		CallInfoData cid = processCallInfoResults(rawResponse);
		if(cid != null) {
			// Only the held call variable's state is updated from the response; the active call
			// variable is left unchanged.
			updateCallInfoVariableState(heldCallData, cid.getState());
		}
	}

	/**
	 * Format the servlet name and parameters  for this call type
	 */
	public String getServletNameParams() {
		try 
		{
			if(isIR()) {
				// The held and active ids are encoded together, and the extension segment
				// separately, with separators percent-encoded. isIR selects "channel" rather than
				// "extension".
				return("/aesconnector/Transfer?" + URLEncoder.encode("heldcallid=" + getHeldCallId() + "&activeCallId=" + getActiveCallId(), "UTF-8") + URLEncoder.encode("&channel=" + getExtensionFromSession(), "UTF-8"));
			}
			else {
				return("/aesconnector/Transfer?" + URLEncoder.encode("heldcallid=" + getHeldCallId() + "&activeCallId=" + getActiveCallId(), "UTF-8") +  URLEncoder.encode("&extension=" + getExtensionFromSession(), "UTF-8"));
			}
		} 
		catch (UnsupportedEncodingException uee) 
		{
			return null;
		}
	}

	/**
	 * Retrieve the held call id from the variable data
	 * @return String containing the held call id
	 */
	protected String getHeldCallId()
	{
		VariableName vName = new VariableName(heldCallData.toString(), "callid");
		String callId = VariableUtil.getVariableValue( getSession(), vName );
		if( callId != null && callId.length() > 0 ) {
			return( callId );
		} else {
			session.throwRTException("No valid call id in CTI Transfer operation for held variable");
			return null;
		}
	}

	/**
	 * Retrieve the active call id from the variable data
	 * @return String containing the active call id
	 */
	protected String getActiveCallId()
	{
		VariableName vName = new VariableName(activeCallData.toString(), "callid");
		String callId = VariableUtil.getVariableValue( getSession(), vName );
		if( callId != null && callId.length() > 0 ) {
			return( callId );
		} else {
			// The message names the held variable even though this lookup is for the active call.
			session.throwRTException("No valid call id in CTI Transfer operation for held variable");
			return null;
		}
	}
	
}
