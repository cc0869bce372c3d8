/*
 * Runs a named workflow on the interactive connector for the current VDU and, unless it was
 * started without waiting, copies the named outputs back into session variables. The base
 * executeCommand calls getCommand to build the request, passes getTimeout to the connector, and
 * gives the decoded reply to parseResponse. getCommand stores the VDU ID in vdu_Id, which
 * parseResponse compares with the echoed ID, so both must run in that order on one instance.
 */
package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class InvokeWorkflow extends ICCommand {
    private static final String VOX_WORKFLOW_TR2_CMD = "VOX.tr2";
    private static final String VOX_WORKFLOW_TR1_CMD = "VOX.tr1";
    // This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICInvokeWorkflow:";

    String workflowName;
    /**
     * Timeout passed to the connector; zero selects the VOX.tr1 command and makes parseResponse
     * skip the reply.
     */
    int timeout;
    List inputs;
    List outputs;
    String vdu_Id;

    public InvokeWorkflow(String workflowName, int timeout, List inputs, List outputs) {
        this.workflowName = workflowName;
        this.timeout = timeout;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    protected String getCommand(String reqID) {
		String cmd = VOX_WORKFLOW_TR2_CMD;
		
		// Get service vdu variable
		IVariableField field = session.getVariableField("vdu", "id");
        if (field != null) {
			vdu_Id = field.getStringValue();
			
			if (timeout == 0) {    // don't wait for a response
				cmd = VOX_WORKFLOW_TR1_CMD;
			}
		
			if (vdu_Id.length() > 0) {
				// The command name is joined to the workflow name with no separator: workflow
				// "Flow", VDU "42", one input holding "a" and request ID "7" give
				// [VOX.tr2Flow("42","a")][7].
				String retString = new String(
											"[" + cmd +
											workflowName + "(\"" + vdu_Id + "\""
											);
											
				if(inputs != null) {
					Iterator i = inputs.iterator();
					while( i.hasNext() )  {
					    IVariableField inputVar = session.getVariableField(new VariableName( (String) i.next() ));
					    retString = retString + ",\"" + inputVar.getStringValue() + "\"";
					}
				}

				retString = retString + ")][" + reqID + "]";
				
				return retString;
			} else {
				setError("No VDU ID");
			}
		} else {
			setError("IC is not enabled or no VDU variable exists.");
		}
		
        // Reached only when setError did not throw; executeCommand then reports "Invalid command"
        // and sends nothing.
        return null;
    }

    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }

    protected int getTimeout() {
        return timeout;
    }

    protected Object parseResponse(String response) throws SCERuntimeException {
        if (getTimeout() == 0)
            return null;
        else {
            // Splitting on brackets, parentheses and commas makes the first token the echoed
            // command and the second the echoed VDU ID, so [VOX.tr2Flow("42")] yields VOX.tr2Flow
            // and then "42".
            StringTokenizer st = new StringTokenizer(response, "[(,)]");
            String error = "";
            if (st.hasMoreTokens())
                st.nextToken();

            if (st.hasMoreTokens())
                error = st.nextToken();

			String retvdu_Id = error.replaceAll("\"", "");
			if (retvdu_Id.compareTo(vdu_Id) != 0) {
	       	    setError(error.replaceAll("\"", ""));
			}

            if (outputs != null) {
                Iterator i = outputs.iterator();
                while (i.hasNext()) {
                    String name = (String) i.next();
                    String[] splitNames = name.split(":");
                    VariableName varName = new VariableName(name);
                    IVariableField outputVar = session.getVariableField(varName);
                    if (outputVar == null)
                        session.throwRTException("IC InvokeWorkflow error: variable: " + name + " does not exist");

                    // Use GetVox utility to get the response value
                    GetVox getVox = null;

                    // A name with a colon, such as "app:result", is looked up whole as a variable
                    // but fetched from VOX by the part after the colon, "result"; a name without
                    // one is fetched as it is.
                    if (splitNames != null && splitNames[0] != null && !splitNames[0].equals(name))
                        getVox = new GetVox(splitNames[1]);
                    else
                        getVox = new GetVox(name);

                    String value = (String) getVox.executeCommand(session);
                    outputVar.setValue(value);
                }
            }

        }

        return null;
    }
}
