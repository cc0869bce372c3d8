/*
 * Asks the connector to open a new call and stores the VDU id from its reply in vdu.id and
 * vdu_cache.id, where the other commands read vdu.id when building their own requests.
 */
package com.jaltatia.sce.runtime.connectivity.ic.web;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewCall extends ICCommand {
	private static final String NEWCALL_CMD = "NewCall";
	private static final String ERROR_PREAMBLE = "ICNewCall:";

	protected String getCommand() {
		try {
			// Only cmdType is sent here; executeCommand adds reqid, timeout and the channel or
			// call id.
			return new String("&cmdType=" + URLEncoder.encode(NEWCALL_CMD, "UTF-8")); 				
			} catch (UnsupportedEncodingException e) {
				// This should never occur; every JVM is required to support UTF-8.
				setError("Newcall command format incorrect");
				return "";
			}
		}

	protected String getErrorPreamble() {
		return ERROR_PREAMBLE;
	}

	protected Object parseResponse (String response) throws SCERuntimeException{
		// take the vdu id from the response
		// expect the following fields back: 
		// &x=y&
		int dxFirst = response.indexOf("&");
		int dxLast = response.lastIndexOf("&");
		// For the reply ok&vdu=123& the text between the first and last & is vdu=123 and the id
		// stored is 123; a reply with a single & leaves nothing to parse.
		if (dxFirst > 0 && dxLast > 0) {
			String subString = response.substring(dxFirst +1 , dxLast);
			int dxEqual = subString.indexOf("=");
			if (dxEqual > 0) {
				String vduID = subString.substring(dxEqual + 1);
				IVariableField field = session.getVariableField("vdu", "id");
				if (field != null) {
					field.setValue(vduID);
				}
				field = session.getVariableField("vdu_cache", "id");
				if (field != null) {
					field.setValue(vduID);
				}
			}
		}
		return null;
	}

}
