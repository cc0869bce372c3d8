package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * Disconnect
 *
 * Disconnect extends CTICommand and executes a disconnect of a call.
 *
 *
 */

public class Disconnect extends CTICommand {
	/**
	 * Stays null when the constructor receives null; getDisconnectCallId then throws
	 * NullPointerException.
	 */
	private VariableName varName;
	

	/**
	 * Constructor
	 * Disconnect constructor
	 * 
	 * @param session - SCESession reference for the this phone call
	 * @param callData	-		The variable with the callId
	 */
	public Disconnect(SCESession session, 
			Object callData) {
		super(session);
		// A null callData is accepted at construction, so failure is deferred until the request is
		// built.
		if( callData == null )
			return;
		if (callData instanceof VariableName) {
			setVariableName((VariableName)callData);
		} 
		else {
			throw new IllegalArgumentException("Illegal call data type "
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
          // Only the state field of the call variable is updated, not the full call info.
          updateCallInfoVariableState(varName, cid.getState());
      }
	}

	/**
	 * Format the servlet name and parameters  for this call type
	 */
	public String getServletNameParams() {
		try 
		{
			if(isIR()) {
				// The two parts are encoded separately, but each part's "=" and the leading "&"
				// are still percent-encoded. isIR selects "channel" rather than "extension".
				return("/aesconnector/Disconnect?" + URLEncoder.encode("callid=" + getDisconnectCallId(), "UTF-8") + URLEncoder.encode("&channel=" + getExtensionFromSession(), "UTF-8"));
			}
			else {
				return("/aesconnector/Disconnect?" + URLEncoder.encode("callid=" + getDisconnectCallId(), "UTF-8") +  URLEncoder.encode("&extension=" + getExtensionFromSession(), "UTF-8"));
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
	protected String getDisconnectCallId()
	{
		VariableName vName = new VariableName(varName.toString(), "callid");
		String callId = VariableUtil.getVariableValue( getSession(), vName );
		if( callId != null && callId.length() > 0 )
			return( callId );
		else
		{
			// Returning null relies on throwRTException; if it returns, "callid=null" is sent.
			session.throwRTException("No valid call id in CTI Disconnect operation");
			return null;
		}
	}

	/**
	 * Set the variable name
	 * @param varName VariableName
	 */
	private void setVariableName(VariableName varName) {
		this.varName = varName;
	}
}
