/*
 * Asks the connector to transfer the call on the current VDU to a destination and checks that the
 * reply echoes the VDU ID. The destination is either sent as given or, when isVariable is true,
 * read as a variable name whose string value is sent. When no VDU ID or destination variable is
 * found and setError does not throw, getCommand returns null and executeCommand sends nothing.
 */
package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.StringTokenizer;

public class TransferCall extends ICCommand {
	private static final String VOX_CALLTRANSFER_CMD = "VOX.transfer";
	// This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICTransferCall:";
    
    String destination;
    String vdu_Id;
    /**
     * When true, destination names a variable rather than holding the target itself.
     */
    boolean isVariable;
    
    public TransferCall(String destination, boolean isVariable) {
    	this.destination = destination;
    	this.isVariable = isVariable;
    }
    
    protected String getCommand(String reqID) {
		// Get service vdu variable
		IVariableField field = session.getVariableField("vdu", "id");
        if (field != null) {
			vdu_Id = field.getStringValue();
			if (vdu_Id.length() > 0) {
				String value;
					
				if (this.isVariable) {
					VariableName varName = new VariableName(destination);
				    IVariableField destinationVar = session.getVariableField(varName);
				    // If exceptions are off, a missing variable returns null, so no command is sent.
				    if (destinationVar == null) {
				       setError("variable: " + destination + " does not exist" );
				       return null;
				    }
				    
				    value = destinationVar.getStringValue();
				    if (value == null)
				       setError("variable: " + destination + " is not set");
				} else {
					value = destination;
				}
				
				// VDU "42", destination "5551234" and request ID "7" give
				// [VOX.transfer("42","5551234")][7].
				return new String(
								"[" + VOX_CALLTRANSFER_CMD +
								"(\"" + vdu_Id + "\"," + "\"" + value + "\")][" + reqID + "]" 
								);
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
       String error = ""; 
       // The tokens are the echoed command and then the echoed VDU ID; a reply without the second
       // leaves error empty, which never matches, since a command is only sent for a non-empty VDU
       // ID.
       StringTokenizer st = new StringTokenizer(response,"[(,)]");
       if(st.hasMoreTokens())
    	   st.nextToken();

       if(st.hasMoreTokens())
    	   error = st.nextToken();
    	   
       String retVDU_id = error.replaceAll("\"","");
       if (retVDU_id.compareTo(vdu_Id) != 0) {
    	   setError(error.replaceAll("\"",""));
       }

       return null;
    }
}
