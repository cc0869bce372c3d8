/*
 * Places a blind call to an address through the CTI connector servlet, naming a held call and
 * optional UUI. CTICommand.execute drives it in order: preExecute resolves the address and UUI
 * into strings, getServletNameParams builds the request path, and processResponse copies the
 * returned call fields into the complex variable named at construction. The held call id is read
 * at request-building time from the "callid" field of the hold variable, and a missing id raises a
 * runtime exception through the session.
 */
package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BlindCall extends CTICommand {
    private String addressToCall;
    private String uui;
    private boolean uuiAsAscii;
    private VariableName varName   = null;
    private Object addressObject = null;
    private VariableName holdCallData = null;
    private Object uuiObject = null;

    /**
     * The hold address must be a VariableName, because the cast fails for any other type. The
     * ASCII flag is only stored when a UUI is given, so it stays false otherwise.
     */
    public BlindCall(String name, SCESession session, Object holdCallAddress, Object addr, Object uui, boolean uuiAsAscii) {
        super(session);
        this.varName = new VariableName(name);
        this.addressObject = addr;
        this.holdCallData = (VariableName)holdCallAddress;
        this.uuiObject = uui;
        if(uui != null) {
        	this.setUUIAsAscii(uuiAsAscii);
        	uuiObject = uui;
        }
    }

    public void processResponse(String rawResponse) {
        // An "error" reply, in any letter case, leaves the target variable untouched; any other
        // reply is parsed into call fields.
        if (!rawResponse.equalsIgnoreCase(CTICommand.ERROR)) {
            CallInfoData cid = processCallInfoResults(rawResponse);
            if (cid != null) {
                LoggerUtil.writeTrace(getSession(), 1, "CallInfo.doGetCallInfo: Populating call info variable values...");
                setCallInfoVariableValues(varName.toString(), cid);
            }
        }
    }
    public void preExecute() {
        // Address and UUI may each be a variable name, resolved against the session just before
        // sending, or a literal string. Any other type raises IllegalArgumentException.
        if (addressObject instanceof VariableName)
            setDestinationAddress(VariableUtil.getVariableValue(session, (VariableName)addressObject));
        else if(addressObject instanceof String)
        	setDestinationAddress((String)addressObject);
        else
            throw new IllegalArgumentException("Illegal address type " + addressObject.getClass().getName());
        if (uuiObject != null ) {
        	if (uuiObject instanceof VariableName)
        		setUUI(VariableUtil.getVariableValue(session, (VariableName)uuiObject));
        	else if(uuiObject instanceof String)
        		setUUI((String)uuiObject);
        	else
        		throw new IllegalArgumentException("Illegal uui type " + uuiObject.getClass().getName());
        }
    }

    public String getServletNameParams() {
    	String servletURLName ; 

		// No UUI becomes the literal text "null", the same value setUUI stores for a blank one.
		String uui = getUUI() == null ? "null" : getUUI();
		try {
			// Both branches encode the whole parameter string as one value and differ only in the
			// last key, "channel" on IR and "extension" elsewhere. For example, callee 5551234 on
			// IR gives "callee%3D5551234%26uui%3Dnull...".
			if (isIR()) {
				servletURLName = "/aesconnector/BlindCall?"
						+ URLEncoder.encode("callee="
								+ getDestinationAddress() + "&uui=" + uui
								+ "&uuiAsAscii=" + getUUIAsAscii()
								+ "&holdAddress=" + getHoldCallId()
								+ "&channel=" + getExtensionFromSession(),
								"UTF-8");
			} else {

				servletURLName = "/aesconnector/BlindCall?"
						+ URLEncoder.encode("callee="
								+ getDestinationAddress() + "&uui=" + uui
								+ "&uuiAsAscii=" + getUUIAsAscii()
								+ "&holdAddress=" + getHoldCallId()
								+ "&extension=" + getExtensionFromSession(),
								"UTF-8");
			}
			return servletURLName;
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
    }

    public void setDestinationAddress(String addr) {
        addressToCall = addr.trim();
    }

    public String getDestinationAddress() {
        return addressToCall;
    }
    
    /**
     * Reads the "callid" field of the hold variable. An empty or absent value hands a runtime
     * exception to the session.
     */
    protected String getHoldCallId() {
    	VariableName vName = new VariableName(holdCallData.toString(), "callid");
    	String callId = VariableUtil.getVariableValue(getSession(), vName);
    	if (callId != null && callId.length() > 0) {
    		return callId;
    	} else {
    		session.throwRTException("No valid call id in CTI Transfer operation for held variable");
    		return null;
    	}
	}
    
	/**
	 * Whitespace-only input counts as blank, but a kept value is stored untrimmed.
	 */
	public void setUUI(String uui) {
		if (uui != null && uui.trim().length() > 0) {
			this.uui = uui;
		} else {

			this.uui = "null";

		}
	}

	public String getUUI() {
		return uui;
	}

	private void setUUIAsAscii(boolean uuiAsAscii) {
		this.uuiAsAscii = uuiAsAscii;
	}

	private boolean getUUIAsAscii() {
		return uuiAsAscii;
	}


}
