/*
 * Joins a held call and an active call into a conference through the CTI connector servlet. Both
 * calls are given as complex variables, and their "callid" fields are read while the request path
 * is built. After the reply, only the state field of the active call variable is updated.
 */
package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.IConference;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class implements ConferenceCall functionality for IR platform
 *
 *
 */
public class Conference extends CTICommand implements  IConference {
	private VariableName heldCallData;
	private VariableName activeCallData;
	
    /**
     * Both arguments must be VariableName instances, or the casts fail.
     */
    public Conference(SCESession session, Object heldCallData, Object activeCallData) {
        super(session);
        this.heldCallData = (VariableName)heldCallData;
        this.activeCallData = (VariableName)activeCallData;
    }

    public void processResponse(String rawResponse) {
        CallInfoData cid = processCallInfoResults(rawResponse);
        if (cid != null) {
            // The held call variable is not touched. updateCallInfoVariableState also skips an
            // empty state, so a blank state keeps the old value.
            updateCallInfoVariableState(this.activeCallData, cid.getState());
        }

    }

 
    public String getServletNameParams() {
    	String servletURLName ;
		try {
			if (isIR()) { 
				// The held id is read before the active id, so a missing held id is the one
				// reported when both are absent.
				servletURLName = "/aesconnector/Conference?" + URLEncoder.encode("heldcallid=" + getHeldCallId() + "&activeCallId=" + getActiveCallId(),"UTF-8") 
						+ URLEncoder.encode("&channel=" + getExtensionFromSession(),"UTF-8");
			}else{
				servletURLName = "/aesconnector/Conference?" + URLEncoder.encode("heldcallid=" + getHeldCallId() + "&activeCallId=" + getActiveCallId(),"UTF-8") 
						+ URLEncoder.encode("&extension=" + getExtensionFromSession(),"UTF-8");
			}
		
	    	return servletURLName;
	    	
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
    }
   
    /**
     * Each id getter raises a runtime exception for an empty or missing "callid" value.
     */
    protected String getHeldCallId() {
    	VariableName vName = new VariableName(heldCallData.toString(), "callid");
    	String callId = VariableUtil.getVariableValue(getSession(), vName);
    	if (callId != null && callId.length() > 0) {
    		return callId;
    	} else {
    		session.throwRTException("No valid call id in CTI conference operation for held variable");
    		return null;
    	}
	}
    
    protected String getActiveCallId() {
    	VariableName vName = new VariableName(activeCallData.toString(), "callid");
    	String callId = VariableUtil.getVariableValue(getSession(), vName);
    	if (callId != null && callId.length() > 0) {
    		return callId;
    	} else {
    		session.throwRTException("No valid call id in CTI conference operation for active variable");
    		return null;
    	}
	}

}
