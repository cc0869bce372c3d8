package com.jaltatia.sce.runtime.connectivity.ic.web;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes VDU fields, either one name with a given value or many names with values read from
 * vdu_cache.
 */
public class SetVDU  extends ICCommand {

	private static final String SETVDU_CMD = "SetVDU";
	private static final String ERROR_PREAMBLE = "ICSetVDU:";
	List<String> names;
	String value = null;
	String vdu_Id;
	
	public SetVDU(String name, String value) {
		super();
		names = new ArrayList<String>();
		names.add(name);
		this.value = value; // here to allow for SetVDU <name, new value>
	}

	public SetVDU(List<String> names) {
		super();
		this.names = names;
	}

	protected String getCommand() {
		IVariableField cachedField;
		StringBuffer sb = null;
		IVariableField field = session.getVariableField("vdu", "id");
		if ( field != null ) {
			vdu_Id = field.getStringValue();
			if(vdu_Id.length() > 0){
				try {                      
					sb = new StringBuffer("&cmdType=" + URLEncoder.encode(SETVDU_CMD, "UTF-8") + 
							"&vdu_id=" + URLEncoder.encode(vdu_Id, "UTF-8") +
							"&fields=");
					int ctr = 0;
				    for (String name : names) {
				    	cachedField = session.getVariableField("vdu_cache", name);					    	
					    // With an explicit value only the first name is sent and the command
					    // returns at once; the cache is updated before any reply.
					    if (value != null) {
					    	// send the given value for this name
					    	sb.append(URLEncoder.encode("\"" + convertVariableToICFormat(name) + "\"" + "|" +"\"" + value + "\"", "UTF-8") );
				    		if (cachedField != null) { // set it in VDU Cache if it exists
					    		cachedField.setValue(value);
					    	}
					    	return sb.toString();
					    } else {
					    	// Pairs are separated by an encoded ",", e.g. "a"|"1","b"|"2".
					    	if (ctr++ != 0) {
								sb.append(URLEncoder.encode(",", "UTF-8"));
							}

					    	// In list mode every name needs a matching vdu_cache field.
					    	sb.append(URLEncoder.encode("\"" + convertVariableToICFormat(name) + "\"" + "|" +"\"" + cachedField.getStringValue() + "\"", "UTF-8"));
					    }
				    }
					return sb.toString();
				} catch (UnsupportedEncodingException e) {
					// This should never occur; every JVM is required to support UTF-8.
					setError("SetVDU command format incorrect");
					return "";
				}
			}
			else{
				setError("No VDU ID");
			}
		}else{
			setError("IC is not enabled or no VDU variable exists.");
		}
		return null; 
	}

	protected String getErrorPreamble() {
		return ERROR_PREAMBLE;
	}
	
	protected Object parseResponse (String response) throws com.jaltatia.sce.runtimecommon.SCERuntimeException{
		// for SetVDU, really nothing to do on return unless there is an error
		// for now return nothing
		return null;
	}

}
