package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * ConsultationCall
 *
 * This class does call setup and issue a consultation call.
 *
 *
 */

public class ConsultationCall extends CTICommand {
	/**
	 * Resolved destination, set in preExecute from addressObject and trimmed; null until
	 * preExecute runs.
	 */
	private String addressToCall;
    private String uui;
    private String ringMax;
    private boolean transferOnRing;
    private boolean uuiAsAscii;
    /**
     * Names the variable that receives the new call's info when the response is processed.
     */
    private VariableName varName = null; // active variable
	private Object addressObject = null;
	/**
	 * Names the variable whose "callid" field supplies the held call id; the constructor casts it,
	 * so any other non-null type fails there with ClassCastException.
	 */
	private VariableName holdCallData = null;
	private Object uuiObject = null;
	private Object ringMaxObject = null;
	
	/**
	 * Constructor
	 * Consultation Call constructor
	 * 
	 * @param name	-	VariableName for the active call
	 * @param session - SCESession reference for the this phone call
	 * @param heldCallAddress		-	VariableName holding a held callId
	 * @param addr	-		The callee address in the form of a VariableName or a String object
	 * @param uui			-	UUI in either VariableName or String object
	 * @param uuiAsAscii		-	true if the uui should be considered ASCII, otherwise
	 * 								it should be considered hex.
	 * @param ringMax	-	Integer or VariableName containing the ring max
	 * @param transferOnRing	true to transfer when consultation call starts
	 * 							ringing, otherwise false
	 */
	public ConsultationCall(String name, SCESession session, 
			Object heldCallAddress,		// held call variable name
			Object addr,	// to address
			Object uui,				// UUI variable name
			boolean uuiAsAscii,
			Object ringMax,			// ring max variable name
			boolean transferOnRing)	{
		super(session);
		varName = new VariableName(name);
		addressObject = addr;
		holdCallData = (VariableName)heldCallAddress;
		uuiObject = uui;
		ringMaxObject = ringMax;
	
		// uuiAsAscii is kept only when a UUI is supplied, so it stays false when uui is null.
		if(uui != null) {
			setUUIAsAscii(uuiAsAscii);
			uuiObject = uui;
		}
		
		setTransferOnRing(transferOnRing);
	}

	/**
	 * Process the response; Set runtime variable data.
	 * @param rawResponse raw XML serialized data from servlet
	 */
	public void processResponse(String rawResponse) {
      // The first call info block in the response belongs to the held call.
      CallInfoData cid = processCallInfoResults(rawResponse);
      if(cid != null) {
          LoggerUtil.writeTrace(getSession(), 1, "CallInfo.doGetCallInfo: Populating held call info variable values...");
          setCallInfoVariableValues(holdCallData.toString(), cid);
      }
      
      // For the new call
      int callIdIndex = rawResponse.indexOf("callid",5); // Skip past the callerCallId
      if(callIdIndex != -1) {
  		// Parsing from the second "callid" onward makes processCallInfoResults see the dialed
  		// call's data instead of the held call's.
  		String tmpResponse = rawResponse.substring(callIdIndex);
  		cid = processCallInfoResults(tmpResponse);

  	    if(cid != null) {
  	  	  LoggerUtil.writeTrace(getSession(), 1, "CallInfo.doGetCallInfo: Populating dialed call info variable values...");
  		  setCallInfoVariableValues(varName.toString(), cid);
  	    }
      }
	}
	
	/**
	 * Code to run verification prior to call execute();
	 *
	 */
	public void preExecute() {
		// determine the address to call
		if (addressObject instanceof VariableName) {
			// Variable values are resolved here rather than in the constructor, so the value
			// current at execution time is used.
			setDestinationAddress(VariableUtil.getVariableValue(session, (VariableName) addressObject));
		} 
		else if (addressObject instanceof String) {
			setDestinationAddress((String)addressObject);
		} 
		else {
			// A null address also lands here and fails with NullPointerException on getClass.
			throw new IllegalArgumentException("Illegal address type "
					+ addressObject.getClass().getName());
		}
		
		// With no UUI object, uui stays null and getServletNameParams sends the literal "null".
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
	 * Builds the request path. The whole query, separators included, is passed to
	 * URLEncoder.encode, so "&" and "=" are percent-encoded as well. getHoldCallId may raise a
	 * runtime exception via the session when the held call has no id.
	 */
	public String getServletNameParams() {
		String uui = getUUI();
		if(uui == null) {
			uui = "null";
		}
		
		try 
		{
			// isIR selects "channel" rather than "extension" as the name of the session extension
			// parameter; all other parameters match.
			if(isIR()) {
				return("/aesconnector/ConsultationCall?" + URLEncoder.encode("callee=" + getDestinationAddress() + "&uui=" + uui + "&uuiAsAscii=" + getUUIAsAscii() + "&holdAddress=" + getHoldCallId() + "&ringMax=" + getRingMax() + "&channel=" + getExtensionFromSession() + "&transferOnRing=" + getTransferOnRing(), "UTF-8"));
			}
			else {
				return("/aesconnector/ConsultationCall?" + URLEncoder.encode("callee=" + getDestinationAddress() + "&uui=" + uui + "&uuiAsAscii=" + getUUIAsAscii() + "&holdAddress=" + getHoldCallId() + "&ringMax=" + getRingMax() + "&extension=" + getExtensionFromSession() + "&transferOnRing=" + getTransferOnRing(), "UTF-8"));
			}
		} 
		catch (UnsupportedEncodingException uee) 
		{
			return null;
		}
	}
	
    /**
     * Set the address to call
     * @param addr String containing the address
     */
	public void setDestinationAddress(String addr) {
		// Throws NullPointerException when the resolved variable value is null.
		addressToCall = addr.trim(); // trim off extra spaces
	}

	public String getDestinationAddress() {
		return(addressToCall);
	}

    /**
     * Get the call id associated with the held call variable.
     * @return String 
     */
	protected String getHoldCallId()
	{
		// Reads the "callid" field of the held call variable.
		VariableName vName = new VariableName(holdCallData.toString(), "callid");
		String callId = VariableUtil.getVariableValue( getSession(), vName );
		if( callId != null && callId.length() > 0 )
			return( callId );
		else {
			// Returning null relies on throwRTException; if it returns, "holdAddress=null" is
			// sent.
			session.throwRTException("No valid call id in CTI Transfer operation for held variable");
			return null;
		}
	}
	
	public void setUUI(String uui) {
		// A null, blank or whitespace-only UUI becomes the literal "null". A non-blank value is
		// stored untrimmed.
		if(uui != null && uui.trim().length() > 0) {
			this.uui = uui;
		} else {
			this.uui = "null";
		}
	}

	public String getUUI() {
		return(uui);
	}
	
	private void setRingMax(String ringMax) {
		this.ringMax = ringMax;
	}
	
	private String getRingMax () {
		return(ringMax);
	}
	
	private void setTransferOnRing (boolean transferOnRing) {
		this.transferOnRing = transferOnRing;
	}
	
	private boolean getTransferOnRing () {
		return(transferOnRing);
	}
	
	private void setUUIAsAscii(boolean uuiAsAscii) {
		this.uuiAsAscii = uuiAsAscii;
	}
	
	private boolean getUUIAsAscii() {
		return(uuiAsAscii);
	}
	
}
