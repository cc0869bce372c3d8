package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class is helper class to send the End/Disconnect message to the CTI Connector.
 * It should be used when disconnect is needeed from within a Conversation.
 *
 *
 */
public class CTIEnd extends CTICommand {
   /**
    * Sends End for a call. It never throws, so a disconnect failure cannot interrupt the calling
    * flow.
    */
   String extension;
   String callid;

    public CTIEnd(SCESession s, String ext, String callid) {
        super(s);
        LoggerUtil.writeTrace(getSession(), 1, "CTIEnd.execute:" + ext  + " callid  is " +  callid);
        this.extension = ext;
        this.callid = callid;
    }

    /**
     * Suppresses runtime exceptions for both connector error replies and transport failures.
     */
    protected boolean canThrowException() {
        return false;
    }

    public void processResponse(String rawResponse) {
    }
    public String getServletNameParams() {
    	String servletName;

		try {
			if (isIR()) {
				// As in the other commands, the whole query is URL-encoded as a single string.
				servletName = "/aesconnector/End?"
						+ URLEncoder.encode(
								"channel=" + extension + "&callid=" + callid,
								"UTF-8");

			} else {

				servletName = "/aesconnector/End?"
						+ URLEncoder.encode(
								"extension=" + extension + "&callid=" + callid,
								"UTF-8");

			}

			return servletName;
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
    }

}
