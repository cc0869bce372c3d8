/*
 * Adds another party, given by number, to an existing conference call through the CTI connector
 * servlet. The constructor stores the conference call variable and the raw party number.
 * preExecute, run first by CTICommand.execute, resolves the number to trimmed text.
 * getServletNameParams then reads the conference's "callid" field, and processResponse copies only
 * the returned state back into the conference variable.
 */
package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class implements ConferenceParty functionality that should be
 * called when new party whould be added to current conference.
 *
 *
 */
public class ConferenceParty extends CTICommand {
    private String partyNumber;
    private VariableName callData = null;
    private Object partyNumberObject = null;
    /**
     * This is a consteuctor that is going to create ConferenceParty object.
     *
     * @param s
     * @param callData
     * @param partyNumberObject
     */
    public ConferenceParty(SCESession s, Object callData, Object partyNumberObject) {
        super(s);
        // A null call data returns early, leaving both fields null. Any non-VariableName call data
        // is rejected.
        if (callData == null) return;
        if (callData instanceof VariableName) {
            this.callData = (VariableName)callData;
            this.partyNumberObject = partyNumberObject;
        } else {
            throw new IllegalArgumentException("Illegal calldata type " + callData.getClass().getName());
        }
    }

    public String getServletNameParams() {
    	String servletNameParam ;
    	
		try {
	    	if (isIR()) { 
	    		// The party number is placed in the query as given. With call id 42, party 5551234
	    		// and channel 7 on IR, this gives
	    		// "callid%3D42%26partyNumber%3D5551234%26channel%3D7".
	    		servletNameParam = "/aesconnector/ConferenceParty?" + URLEncoder.encode("callid=" + getConferenceCallId() + "&partyNumber=" + getPartyNumber(),"UTF-8") 
						+ URLEncoder.encode("&channel=" + getExtensionFromSession(),"UTF-8");
	    	}else{
	    		servletNameParam = "/aesconnector/ConferenceParty?" + URLEncoder.encode("callid=" + getConferenceCallId() + "&partyNumber=" + getPartyNumber(),"UTF-8") 
						+ URLEncoder.encode("&extension=" + getExtensionFromSession(),"UTF-8");
	    	}
			
	    	return servletNameParam;
	    	
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
    }
    /**
     * Method preExecute() retrieve variable values and do several pre configurations before the main operation execution.
     * 
     */
    public void preExecute() {
        // Whether it comes from a variable or a literal, the number is trimmed, so surrounding
        // spaces never reach the request.
        if (partyNumberObject instanceof VariableName) {
            String number = VariableUtil.getVariableValue(session, (VariableName)partyNumberObject);
            setPartyNumber(number.trim());
        } else if(partyNumberObject instanceof String){
            setPartyNumber(((String)partyNumberObject).trim());
        } else {
            throw new IllegalArgumentException("Illegal partynumber type " + partyNumberObject.getClass().getName());
        }
    }


    public void processResponse(String rawResponse) {
        CallInfoData callInfoData = processCallInfoResults(rawResponse);
        if (callInfoData != null) {
            // Only the state field changes here; an empty state leaves it as it was.
            updateCallInfoVariableState(this.callData, callInfoData.getState());


        }
    }


    /**
     * An empty "callid" field raises a runtime exception through the session before any request is
     * sent.
     */
    public String getConferenceCallId() {
    	VariableName vName = new VariableName(callData.toString(), "callid");
    	String callId = VariableUtil.getVariableValue(getSession(), vName);
    	if (callId != null && callId.length() > 0) {
    		return callId;
    	} else {
    		session.throwRTException("No valid call id in CTI conference party operation for calldata variable");
    		return null;
    	}
    }

  
    public String getPartyNumber() {
        return partyNumber;
    }

  
    public void setPartyNumber(String partyNumber) {
        this.partyNumber = partyNumber;
    }


}
