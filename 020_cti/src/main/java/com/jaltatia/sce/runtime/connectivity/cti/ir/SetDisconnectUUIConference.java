package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * SetDisconnectUUIConference
 *
 * SetDisconnectUUIConference extends CTICommand and sets the UUI to send when a call is disconnected.
 *
 *
 */

public class SetDisconnectUUIConference extends CTICommand {

    private VariableName callIdVariable = null;  // active variable name
	private String UUI;
	private Object uuiObject = null;
	private boolean uuiAsAscii;
	
	/**
	 * Constructor
	 * SetDisconnectUUIConference constructor
	 * 
	 * @param session - SCESession reference for the this phone call
	 * @param callIdVariable		-	The variable with the callId
	 * @param UUI		-		UUI in either VariableName or String object
	 * @param uuiAsAscii		-		true if the UUI should be considered ASCII, otherwise
	 * 								it should be considered hex.
	 */
	public SetDisconnectUUIConference(SCESession session, 
			Object callIdVariable,
			Object UUI, 
			boolean uuiAsAscii) {
		super(session);
		// With a null callIdVariable, the UUI is ignored as well, and getCallId later throws
		// NullPointerException.
		if( callIdVariable == null )
			return;
		if (callIdVariable instanceof VariableName) {
			this.callIdVariable = (VariableName) callIdVariable;
			// uuiAsAscii is kept only together with a non-null UUI.
			if(UUI != null) {
				setUUIAsAscii(uuiAsAscii);
				uuiObject = UUI;
			}
		} 
		else {
			throw new IllegalArgumentException("Illegal callId type "
					+ callIdVariable.getClass().getName());
		}
	}


	/**
	 * Process the response of making this CTI command.
	 * @param rawResponse raw XML serialized data from servlet
	 */
	public void processResponse(String rawResponse) {
	  // Do not need to process a response
	}
	
	/**
	 * Overriden method that is called before a call's execution.<br>
	 * This enables inspection and modification of a call's parameters.
	 */
	public void preExecute() {
		// With no UUI, the UUI field stays null and the request carries "UUI=null".
		if(uuiObject != null) {
			if (uuiObject instanceof VariableName) {
				setUUI(VariableUtil.getVariableValue(session, (VariableName) uuiObject));
			} 
			else if (uuiObject instanceof String) {
				setUUI((String)uuiObject);
			} 
			else {
				throw new IllegalArgumentException("Illegal uui type "
						+ uuiObject.getClass().getName());
			}
		}
	}

	public String getServletNameParams() {
		try 
		{
			if(isIR()) {
				// Parameter order here is callid, channel or extension, UUI, then uuiAsAscii. Each
				// segment is encoded separately, including its "&" and "=".
				return("/aesconnector/DisconnectUUI?" + URLEncoder.encode("callid=" + getCallId(), "UTF-8") + URLEncoder.encode("&channel=" + getExtensionFromSession(), "UTF-8") + URLEncoder.encode("&UUI=" + getUUI(), "UTF-8") + URLEncoder.encode("&uuiAsAscii=" + getUUIAsAscii(), "UTF-8"));
			}
			else {
				return("/aesconnector/DisconnectUUI?" + URLEncoder.encode("callid=" + getCallId(), "UTF-8") + URLEncoder.encode("&extension=" + getExtensionFromSession(), "UTF-8") + URLEncoder.encode("&UUI=" + getUUI(), "UTF-8") + URLEncoder.encode("&uuiAsAscii=" + getUUIAsAscii(), "UTF-8"));
			}
		} 
		catch (UnsupportedEncodingException uee) 
		{
			return null;
		}
	}

	protected String getCallId()
	{
		VariableName vName = new VariableName(callIdVariable.toString(), "callid");
		String callId = VariableUtil.getVariableValue( getSession(), vName );
		if( callId != null && callId.length() > 0 ) {
			return( callId );
		} else {
			// If throwRTException returns, null is sent as the call id.
			session.throwRTException("No valid call id in CTI CallInfo operation");
			return null;
		}
	}

	public void setUUI(String uui) {
		// A null or blank UUI becomes the literal "null". A non-blank value is stored untrimmed.
		if(uui != null && uui.trim().length() > 0) {
			UUI = uui;
		} else {
			UUI = "null";
		}
	}

	public String getUUI() {
		return(UUI);
	}

	private void setUUIAsAscii(boolean uuiAsAscii) {
		this.uuiAsAscii = uuiAsAscii;
	}
	
	private boolean getUUIAsAscii() {
		return(uuiAsAscii);
	}
}
