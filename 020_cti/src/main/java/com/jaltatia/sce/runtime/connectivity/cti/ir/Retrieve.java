package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Retrieve is used for retrieving a held call
 */

public class Retrieve extends CTICommand {
	/**
	 * Stays null when the constructor receives null; getRetrieveCallId then throws
	 * NullPointerException.
	 */
	private VariableName _varName;

	/**
	 * Constructor
	 * Retrieve constructor
	 * 
	 * @param session - SCESession reference for the this phone call
	 * @param callData		-		The variable with the existing held callId
	 */
	public Retrieve(SCESession session, 
			Object callData) {
		super(session);
		if( callData == null )
			return;
		if (callData instanceof VariableName) {
			setVariableName((VariableName)callData);
		} 
		else {
			throw new IllegalArgumentException("Illegal calldata type "
					+ callData.getClass().getName());
		}
	}

	/**
	 * Process the response of making this CTI command.
	 * @param rawResponse raw XML serialized data from servlet
	 */
	public void processResponse(String rawResponse) {
		CallInfoData cid = processCallInfoResults(rawResponse);
		if(cid != null) {
			// Only the state of the retrieved call's variable is updated.
			updateCallInfoVariableState(_varName, cid.getState());
		}
	}

	/**
	 * Format the servlet name and parameters  for this call type
	 */
	public String getServletNameParams() {
		try 
		{
			if(isIR()) {
				// Both segments are encoded, so separators are percent-encoded. isIR selects
				// "channel" rather than "extension".
				return("/aesconnector/Retrieve?" + URLEncoder.encode("callid=" + getRetrieveCallId(), "UTF-8") + URLEncoder.encode("&channel=" + getExtensionFromSession(), "UTF-8"));
			}
			else {
				return("/aesconnector/Retrieve?" + URLEncoder.encode("callid=" + getRetrieveCallId(), "UTF-8") +  URLEncoder.encode("&extension=" + getExtensionFromSession(), "UTF-8"));
			}
		} 
		catch (UnsupportedEncodingException uee) 
		{
			return null;
		}
	}

	/**
	 * Retrieve the call id from the variable data
	 * @return String containing the call id
	 */
	protected String getRetrieveCallId()
	{
		VariableName vName = new VariableName(_varName.toString(), "callid");
		String callId = VariableUtil.getVariableValue( getSession(), vName );
		if( callId != null && callId.length() > 0 ) {
			return( callId );
		} else {
			// If throwRTException returns, "callid=null" is sent.
			session.throwRTException("No valid call id in CTI Retrieve operation");
			return null;
		}
	}

	/**
	 * Set the variable name
	 * @param varName VariableName
	 */
	private void setVariableName(VariableName varName) {
		_varName = varName;
	}

}
