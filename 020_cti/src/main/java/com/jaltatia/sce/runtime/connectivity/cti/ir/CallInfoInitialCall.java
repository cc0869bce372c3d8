/*
 * Fetches the call info for the session's initial call from the CTI connector and stores it in the
 * fixed "cticallinfo" variable. The request carries only the session's channel value, keyed
 * "channel" on IR and "extension" elsewhere. A reply that fails to parse leaves the variable as it
 * was.
 */
package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CallInfoInitialCall extends CTICommand {
    /**
     * The target is always this one complex variable, so callers cannot redirect the result.
     */
    String varName = "cticallinfo";

    public CallInfoInitialCall(SCESession session) {
        super(session);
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
	    		servletURLName = "/aesconnector/CallInfoInitialCall?" 
	    				+ URLEncoder.encode("channel=" + getExtensionFromSession(), "UTF-8");
	    	} else { 
	    		servletURLName =  "/aesconnector/CallInfoInitialCall?" 
	    				+ URLEncoder.encode("extension=" + getExtensionFromSession(), "UTF-8"); 
	    	}

			return servletURLName;
		
	    	
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
    }
}
