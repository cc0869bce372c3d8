package com.jaltatia.sce.runtime.connectivity.ic.web;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Runs a named workflow on the VDU, passing input variables as positional parameters and copying
 * named outputs back into session variables.
 */
public class InvokeWorkflow extends ICCommand {
	private static final String WORKFLOW_TR2_CMD = "TR2";
	private static final String WORKFLOW_TR1_CMD = "TR1";
	private static final String ERROR_PREAMBLE = "ICInvokeWorkflow:";

	// fields
	String workflowName;
	/**
	 * Zero selects TR1 and means no reply is parsed; any other value selects TR2 and is also sent
	 * as the request timeout.
	 */
	int timeout;
	List <String> inputs;
	List <String> outputs;
	String vdu_Id;

	public InvokeWorkflow(String workflowName, int timeout,
			List<String> inputs, List<String> outputs) {
		super();
		this.workflowName = workflowName;
		this.timeout = timeout;
		this.inputs = inputs;
		this.outputs = outputs;
	}

	protected String getCommand() {

		IVariableField field = session.getVariableField("vdu", "id");
		if (field != null) {
			try {
				vdu_Id = field.getStringValue();
				String cmd = "&cmdType=" + URLEncoder.encode(WORKFLOW_TR2_CMD, "UTF-8");
				
				// TR1 is used when there is no timeout, TR2 otherwise
				if (timeout == 0) { //tr1
					cmd = "&cmdType=" + URLEncoder.encode(WORKFLOW_TR1_CMD, "UTF-8"); 
				}

				// An empty VDU id yields null, so executeCommand reports an invalid command and
				// sends nothing.
				if (vdu_Id.length() <= 0) {
					setError("No VDU ID");
					return null;
				}
				cmd += "&vdu_id=" + URLEncoder.encode(vdu_Id, "UTF-8");

				cmd += "&workflowName=" + URLEncoder.encode(workflowName, "UTF-8");

				//inputs param1|"value1",param2|"value2" and so on
				cmd += "&inputfields=";
				if (inputs != null) {
					int ctr=1;
					Iterator i = inputs.iterator();
					while (i.hasNext()) {
						if (ctr != 1) cmd += ",";
						IVariableField inputVar = session.getVariableField(new VariableName((String)i.next()));
						// Inputs are numbered from 1 in list order, e.g. inputs [x,y] give
						// param1|"vx",param2|"vy"; the receiver sees only positions, not variable
						// names.
						cmd += URLEncoder.encode("param" + (ctr++) + "|\"" + inputVar.getStringValue() + "\"", "UTF-8");
					}
				} else {
					//for the case when there's no input list
					cmd += URLEncoder.encode("<none>", "UTF-8");
				}

				//outputs "name1"|"name2" and so on
				cmd += "&outputfields=";
				if (outputs != null) {
					boolean firstOne = true;
					for (String output : outputs) {
						if (!firstOne) {
							cmd += URLEncoder.encode("|", "UTF-8");
						}
						VariableName vName = new VariableName(output);
						// if this is a complex variable, then grab the field name,
						// otherwise grab the actual variable name
						String name = vName.getFieldName();
						if (name ==null) {
							name = vName.getVarName();
						}
						cmd += URLEncoder.encode("\"" + convertVariableToICFormat(name) + "\"", "UTF-8");
						firstOne=false;
					}
				} else {
					//for the case when there's no output list
					cmd += URLEncoder.encode("<none>", "UTF-8");
				}
				return cmd;
			} catch (UnsupportedEncodingException e) {
				// This should never occur; every JVM is required to support UTF-8.
				setError("InvokeWorkflow command format incorrect");
				return "";
			}
		} else {
			setError("IC is not enabled or no VDU variable exists.");
		}
		return null;
	}

	protected String getErrorPreamble() {
		return ERROR_PREAMBLE;
	}

	/**
	 * Overrides the default timeout so the workflow timeout is sent with the request.
	 */
	protected int getTimeout() {
		return timeout;
	}

	protected Object parseResponse (String response) throws com.jaltatia.sce.runtimecommon.SCERuntimeException { 

		// Parse the response.
		// Update fields as necessary
		if (getTimeout() == 0) {
			return null;
		}
		String subString = response.substring(response.indexOf("&field="));
		String outputFields = subString.substring(subString.indexOf("=")+1);

		if (outputs != null) {
			StringTokenizer st = new StringTokenizer(outputFields,",",true);

			while(st.hasMoreTokens()) {
				//nameValue looks like "\"<fieldname>\"|\"<value>\"	
				String nameValue = st.nextToken();
				// get property name
				String outputName = nameValue.substring(1,nameValue.indexOf("|")-1);
				// get property value
				String outputValue = nameValue.substring(nameValue.indexOf("|")+2);				
				// Output values containing commas are rejoined token by token until the closing
				// quote.
				while(!outputValue.endsWith("\"")) {
					outputValue +=st.nextToken();
				}
				outputValue = outputValue.replaceAll("\"","");
				// compare property name with listed names
                 for (String output : outputs) {
					VariableName varName = new VariableName(output);
					String responseName = varName.getFieldName();
					if (responseName ==null) {
						responseName = varName.getVarName();
					}
					// Names compare case-insensitively and only the first matching output is set.
					if (convertVariableToICFormat(responseName).equalsIgnoreCase(outputName)) {
						IVariableField outputVar = session.getVariableField(new VariableName(output));
						outputVar.setValue(outputValue);
						break;
					} 
				}

				//get rid of the delimiting "," and head off into the next iteration
				if (st.hasMoreTokens()) st.nextToken();
			}
		} 
		return null;
	}

}
