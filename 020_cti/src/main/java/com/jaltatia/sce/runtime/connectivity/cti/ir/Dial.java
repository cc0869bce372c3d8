package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * Dial
 *
 * Dial extends CTICommand and executes a dial command.
 *
 *
 */

public class Dial extends CTICommand {
	private String _addressToCall;
	private String _uui;
	private String ringMax;
	private boolean uuiAsAscii;
	/**
	 * Names the variable that receives the dialed call's info from the response.
	 */
	private VariableName varName = null; // active variable name
	private Object addressObject = null;
	/**
	 * Optional; when null, getHoldCallId yields an empty holdAddress.
	 */
	private VariableName holdCallData = null;	// variable holding the hold callId.
	private Object uuiObject = null;
	private Object ringMaxObject = null;
	
	/**
	 * Constructor
	 * Dial constructor
	 * 
	 * @param name	-	VariableName for the active call
	 * @param session - SCESession reference for the this phone call
	 * @param addr	-		The callee address in the form of a VariableName or a String object
	 * @param heldCallAddress	-		VariableName for variable holding the hold callId
	 * @param uui			-	UUI in either VariableName or String object
	 * @param uuiAsAscii		-	true if the uui should be considered ASCII, otherwise
	 * 								it should be considered hex.
	 * @param ringMax	-	Integer or VariableName containing the ring max
	 */
	public Dial(String name,  // active variable
			SCESession session,
			Object addr,	// to address
			Object heldCallAddress, // hold call variable
			Object uui,				// UUI variable name
			boolean uuiAsAscii,
			Object ringMax
			)	{
		super(session);
		varName = new VariableName(name);
		addressObject = addr;
		holdCallData = (VariableName)heldCallAddress;
		uuiObject = uui;
		ringMaxObject = ringMax;
		
		// uuiAsAscii is kept only when a UUI is supplied.
		if(uui != null) {
			setUUIAsAscii(uuiAsAscii);
			uuiObject = uui;
		}
	}

	/**
	 * Process the response of making this CTI command.
	 * @param rawResponse raw XML serialized data from servlet
	 */
	
	public void processResponse(String rawResponse) {
	  CallInfoData cid = processCallInfoResults(rawResponse);
	  if(cid != null) {
		  LoggerUtil.writeTrace(getSession(), 1, "CallInfo.doGetCallInfo: Populating call info variable values...");
		  // The whole response is parsed as a single call info block for the new call.
		  setCallInfoVariableValues(varName.toString(), cid);
	  }
	}
	
	/**
	 * Code to run verification prior to call execute();
	 *
	 */
	public void preExecute() {
		// determine the address to call
		if (addressObject instanceof VariableName) {
			// Resolved at execution time; throws NullPointerException in setDestinationAddress if
			// the variable has no value.
			setDestinationAddress(VariableUtil.getVariableValue(session, (VariableName) addressObject));
		} 
		else if (addressObject instanceof String) {
			setDestinationAddress((String)addressObject);
		} 
		else {
			// A null address also fails here, with NullPointerException on getClass.
			throw new IllegalArgumentException("Illegal address type "
					+ addressObject.getClass().getName());
		}
		
		if(uuiObject != null) {
			// Reapplies the current field value, so the flag is unchanged.
			setUUIAsAscii(uuiAsAscii);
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
		
		if(ringMaxObject != null) {
			if (ringMaxObject instanceof VariableName) {
				setRingMax(VariableUtil.getVariableValue(session, (VariableName) ringMaxObject));
			} 
			else if (ringMaxObject instanceof Integer) {
				// Only Integer is accepted as a literal; a String ring max is rejected.
				setRingMax(String.valueOf(ringMaxObject));
			} 
			else {
				throw new IllegalArgumentException("Illegal ring max type "
						+ ringMaxObject.getClass().getName());
			}
		}
	}

	/**
	 * The entire query, separators included, is URL-encoded as one string. isIR selects "channel"
	 * rather than "extension" as the parameter name.
	 */
	public String getServletNameParams() {
		String uui = getUUI();
		if(uui == null) {
			uui = "null";
		}
		
		try 
		{
			if(isIR()) {	
				return("/aesconnector/Dial?" + URLEncoder.encode("callee=" + getDestinationAddress() + "&uui=" + uui + "&uuiAsAscii=" + getUUIAsAscii() + "&ringMax=" + getRingMax() + "&channel=" + getExtensionFromSession() + "&holdAddress=" + getHoldCallId(), "UTF-8"));
			}
			else {
				return("/aesconnector/Dial?" + URLEncoder.encode("callee=" + getDestinationAddress() + "&uui=" + uui + "&uuiAsAscii=" + getUUIAsAscii() + "&ringMax=" + getRingMax() + "&extension=" + getExtensionFromSession() + "&holdAddress=" + getHoldCallId(), "UTF-8"));
			}
		} 
		catch (UnsupportedEncodingException uee) 
		{
			return null;
		}
	}
	
	/**
	 * Set the address to call
	 */
	public void setDestinationAddress(String addr) {
		_addressToCall = addr.trim(); // trim off extra spaces
	}
	
	/**
	 * Get the call id associated with the held call variable, or an empty string if there is none.
	 * @return String 
	 */
	protected String getHoldCallId()
	{
		// Unlike ConsultationCall, a missing held call or a missing or empty id is not an error
		// here: it yields an empty holdAddress.
		if(holdCallData != null){
			VariableName vName = new VariableName(holdCallData.toString(), "callid");
			String callId = VariableUtil.getVariableValue( getSession(), vName );
			if( callId != null && callId.length() > 0 )
				return( callId );
		}
		return("");
	}

	public String getDestinationAddress() {
		return(_addressToCall);
	}

	public void setUUI(String uui) {
		// A null or blank UUI becomes the literal "null". A non-blank value is stored untrimmed.
		if(uui != null && uui.trim().length() > 0) {
			_uui = uui;
		} else {
			_uui = "null";
		}
	}

	public String getUUI() {
		return(_uui);
	}
	
	private void setRingMax(String ringMax) {
		this.ringMax = ringMax;
	}
	
	private String getRingMax () {
		return(ringMax);
	}


	private void setUUIAsAscii(boolean uuiAsAscii) {
		this.uuiAsAscii = uuiAsAscii;
	}
	
	private boolean getUUIAsAscii() {
		return(uuiAsAscii);
	}
}
