/*
 * Sends VDU variable values to the connector for the current VDU and checks that the reply echoes
 * the VDU ID. The name-and-value constructor sends one new value and also writes it into the
 * vdu_cache copy; the list constructor leaves value null and resends the cached value of every
 * listed name. getCommand records vdu_Id for parseResponse to compare.
 */
package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SetVDU extends ICCommand {

	private final static String VOX_SETVDU_CMD = "VOX.setvdu";
	// This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICSetVDU:";
    List<String> names;
    String value =  null;
    String vdu_Id;

    public SetVDU(String name, String value) {
    	this.names = new ArrayList<String>();
    	names.add(name);
        this.value = value;
    }

    public SetVDU(List<String> names) {
        this.names = names;
    }
    
    protected String getCommand(String reqID) {
    	StringBuffer sb = null;
    	IVariableField field = session.getVariableField("vdu", "id");
    	        
    	if (field != null) {
    		vdu_Id = field.getStringValue();
    		if(vdu_Id.length() > 0) {
    			sb = new StringBuffer("[" + VOX_SETVDU_CMD +
						 			 "(\"" + vdu_Id + "\""
						 			 );
    			
    			for (String name : names) {
    				IVariableField cachedField = session.getVariableField("vdu_cache", name);

    				// With a value set, the command is closed and returned after the first name,
    				// so one pair is sent; the cache is written here, before the request goes out.
    				if (value != null) {
    					// VDU "42", name "a__DOT__b", value "x" and request ID "7" give
    					// [VOX.setvdu("42","a.b","x")][7].
    					sb.append(",\"" + convertVariableToICFormat(name) + "\"," +
								  "\"" + value + "\")][" + reqID + "]");
    					if(cachedField != null) {
    						cachedField.setValue(value);
    					}
    					
    					return sb.toString();
    				}
    				
    				// In list mode each value comes from the vdu_cache field of the same name.
    				sb.append(",\"" + convertVariableToICFormat(name) + "\",\"" + cachedField.getStringValue() + "\"");
    			}
				
	            sb.append(")][" + reqID + "]");  
	            return sb.toString();
    		} else {
    			setError("No VDU ID");
    		}
        } else {
			setError("IC is not enabled or no VDU variable exists.");
		}
    			
        return null;
    }

    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }
    
    protected Object parseResponse(String response) throws SCERuntimeException {
	   
    	StringTokenizer st = new StringTokenizer(response,"[(,)]");
    	if (st.hasMoreTokens())
    		st.nextToken();

    	String error = st.nextToken();
    	
    	String retVDU_ID = error.replaceAll("\"","");
    	if (retVDU_ID.compareTo(vdu_Id) != 0) {
            setError(error);
    	}
    	
        return null;
    }
}
