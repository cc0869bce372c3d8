/*
 * Builds the query-string part of an alarm request that ICCommand.executeCommand sends to the
 * connector, and ignores the reply. The description is either literal text or, when isDescVar is
 * set, the name of a session variable whose current value is read each time getCommand runs.
 */
package com.jaltatia.sce.runtime.connectivity.ic.web;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Alarm extends ICCommand {
	private static final String ALARM_CMD = "Alarm";
	private static final String ERROR_PREAMBLE = "ICAlarm:";

	// fields
	String alarmName;
	String alarmType;
	String alarmDescription;
	/**
	 * When true, alarmDescription holds a variable name to resolve rather than the text to send.
	 */
	boolean isDescVar;
	
	public Alarm(String alarmName, String alarmDescription, boolean isDescVar, String alarmType) {
		super();
		this.alarmName = alarmName;
		this.alarmType = alarmType;
		this.alarmDescription = alarmDescription;
		this.isDescVar = isDescVar;
	}

	protected String getCommand() {
		String value = alarmDescription; // in case this isnt a variable
		if (isDescVar) {
			VariableName varName = new VariableName(alarmDescription);
			IVariableField descriptionVar = session.getVariableField(varName);
			if (descriptionVar == null) {
				setError("variable: " + alarmDescription + " does not exist");
				// A null return makes executeCommand skip the request and call setError with
				// "Invalid command".
				return null;
			}
			// setError only returns when the throwexceptions parameter is false; in that mode a
			// missing variable returns early above.
			value = descriptionVar.getStringValue();
			if (value == null) {
				setError("variable: " + alarmDescription + " is not set");
				return null;
			}
		}
		try { 	
			// Each value is URL-encoded so an & or = inside a name or description cannot split
			// parameters; the leading & lets executeCommand append this string straight after its
			// timeout parameter.
			return new String("&cmdType=" + URLEncoder.encode(ALARM_CMD, "UTF-8") +  
					"&alarmName=" + URLEncoder.encode(alarmName, "UTF-8") + 
					 "&alarmType=" + URLEncoder.encode(alarmType, "UTF-8") +
					 "&alarmDescription=" + URLEncoder.encode(value, "UTF-8")); 				
		} catch (UnsupportedEncodingException e) {
	          // This should never occur; every JVM is required to support UTF-8.
			setError("Alarm command format incorrect");
			return "";
		}
	}
	
	@Override
	protected String getErrorPreamble() {
		return ERROR_PREAMBLE;
	}
	protected Object parseResponse (String response) throws com.jaltatia.sce.runtimecommon.SCERuntimeException{
		return null;
	}
}
