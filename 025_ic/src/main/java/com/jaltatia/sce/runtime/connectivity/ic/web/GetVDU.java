/*
 * Fetches the current values of named fields for the session's VDU, whose id is read from vdu.id,
 * and copies each returned value into the matching field of the vdu_cache variable. getCommand
 * sends the names as a quoted list separated by an encoded "|", and parseResponse walks the
 * comma-separated name|value pairs of the reply.
 */
package com.jaltatia.sce.runtime.connectivity.ic.web;

import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class GetVDU extends ICCommand{

	private static final String GETVDU_CMD = "GetVDU";
	private static final String ERROR_PREAMBLE = "ICGetVDU:";
	List<String> names;
	String vdu_Id;
	
	public GetVDU(String name) {
		super();
		names = new ArrayList<String>();
		names.add(name);
	}

	public GetVDU(List<String> names) {
		super();
		this.names = names;
	}

	protected String getCommand() {
		IVariableField field = session.getVariableField("vdu", "id");
		if ( field != null ) {
			vdu_Id = field.getStringValue();
			// An empty id sets "No VDU ID" and returns null, so no request is sent.
			if(vdu_Id.length() > 0){
				try {                      
					StringBuffer sb = new StringBuffer("&cmdType=" + URLEncoder.encode(GETVDU_CMD, "UTF-8") + 
							"&vdu_id=" + URLEncoder.encode(vdu_Id, "UTF-8") +
							"&fields=");
					int ctr = 0;
					for (String name : names) {
						// The separator goes before every name but the first, so ["a","b"] gives
						// fields=%22a%22%7C%22b%22.
						if (ctr++ != 0) {
							sb.append(URLEncoder.encode("|", "UTF-8"));
						}
						sb.append(URLEncoder.encode("\"" + convertVariableToICFormat(name) + "\"", "UTF-8"));
					}
					return sb.toString();
				} catch (UnsupportedEncodingException e) {
					// This should never occur; every JVM is required to support UTF-8.
					setError("GetVDU command format incorrect");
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

	/**
	 * Reverses convertVariableToICFormat; ".." is replaced first so "a..b" becomes a__DOTDOT__b
	 * rather than two __DOT__ tokens.
	 */
	private String convertVariableNameToDDFormat (String name) {
		name=name.replaceAll("\\.\\.","__DOTDOT__");
		return name.replaceAll("\\.","__DOT__").replaceAll("\\+","__PLUS__").replaceAll("\\*","__STAR__").replaceAll("\\!","__MARK__");
	}
	protected Object parseResponse (String response) throws com.jaltatia.sce.runtimecommon.SCERuntimeException{
		String subString = response.substring(response.indexOf("&field="));
		String fields = subString.substring(subString.indexOf("=")+1);
		// Commas come back as tokens so that a value containing a comma can be rejoined by the
		// inner loop below.
		StringTokenizer st = new StringTokenizer(fields,",",true);
		String retValue = "";
		String value = "";
		
		while(st.hasMoreTokens())
		{
			String nameValue = st.nextToken();
			// For the token "acct"|"42" the name is acct and the value starts as 42" after its
			// opening quote.
			String name = nameValue.substring(1,nameValue.indexOf("|")-1);
			value = nameValue.substring(nameValue.indexOf("|")+2);
			while(!value.endsWith("\"")) {
				value += st.nextToken();
			}
			value = value.replaceAll("\"","");
			retValue = value;
			IVariable tmp =  session.getVariable("vdu_cache") ;
			if (tmp != null) {
				IComplexVariable vduCache = tmp.getComplexVariable();
				IVariableField field = vduCache.getField(convertVariableNameToDDFormat(name));
				if (field != null) {
					field.setValue(value);
				}
			}	
			if (st.hasMoreTokens()) st.nextToken();
		}
		// Returns the value of the last pair, or "" when the reply held none.
		return retValue;
	}
}
