/*
 * Asks the CTI connector servlet for the details of one call and writes them into a named call
 * info variable. The constructor only records the variable holding the call id. CTICommand.execute
 * then builds the request path here, where getCallId reads that variable, and passes the reply to
 * processResponse. That method fills every field of the target variable when the reply parses, and
 * leaves it as it was when parsing yields null.
 */
package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Requests the call information for a call from the CTI connector
 * and stores it in a call info variable.
 *   
 *
 */
public class CallInfo extends CTICommand {
    String varName;
    VariableName callIdVariable;


    public CallInfo(String name, SCESession session, Object variable) {
        super(session);
        varName = name;

        // With no variable given, callIdVariable stays null. Any type other than VariableName is
        // rejected at once.
        if (variable == null) return;
        
        if (variable instanceof VariableName) {
        	callIdVariable = (VariableName)variable;
        } else {
            throw new IllegalArgumentException("Illegal callId type " + variable.getClass().getName());
        }

    }

    public void processResponse(String rawResponse) {
        CallInfoData cid = processCallInfoResults(rawResponse);
        if (cid != null) {
            LoggerUtil.writeTrace(getSession(), 1, "CallInfo.doGetCallInfo: Populating call info variable values...");
            setCallInfoVariableValues(varName, cid);
        }
    }

    public String getServletNameParams() {
    	String servletURLName ;

		try {
			if (isIR()) {
				// The call id part and the extension part are encoded separately and joined. With
				// call id 42 and channel 7 on IR, this gives "callid%3D42%26channel%3D7".
				servletURLName = "/aesconnector/CallInfo?"
						+ URLEncoder.encode("callid=" + getCallId(), "UTF-8")
						+ URLEncoder.encode("&channel="
								+ getExtensionFromSession(), "UTF-8");
			} else {
				servletURLName = "/aesconnector/CallInfo?"
						+ URLEncoder.encode("callid=" + getCallId(), "UTF-8")
						+ URLEncoder.encode("&extension="
								+ getExtensionFromSession(), "UTF-8");
			}
    	
			return servletURLName;

		} catch (UnsupportedEncodingException uee) {
			return null;
		}
    }
    
    protected String getCallId() {
    	// the variable (or var:field) that holds the call id, as the desktop CallInfo reads it
    	String callId = VariableUtil.getVariableValue(getSession(), callIdVariable);
    	// An empty value is treated like a missing one and raises a runtime exception through the
    	// session.
    	if (callId != null && callId.length() > 0) {
    		return callId;
    	} else {
    		session.throwRTException("No valid call id in CTI CallInfo operation");
    		return null;
    	}
	}

}
