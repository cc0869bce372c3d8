package com.jaltatia.sce.runtime.connectivity.ic.web;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class handles a transfer command to Intelligent Contact 
 */
public class TransferCall extends ICCommand
{

	/** Command name sent as cmdType */

	private static final String CALLTRANSFER_CMD = "Transfer";

	private static final String ERROR_PREAMBLE = "ICTransferCall:";
	
	String destination;
	String vdu_Id;
	boolean isVariable;
	
	/**
	 * When isVar is true, dest is a variable name resolved at command time, not the target itself.
	 */
	public TransferCall(String dest, boolean isVar)
	{
			destination = dest;
			isVariable = isVar;						
	}

	@Override
	protected String getCommand()
	{
		// 1. Use '.' notation to find VDU variable
		// 2. Get its values
		// 3. If these exist, build the transfer command

		IVariableField vdu = session.getVariableField("vdu", "id");
		if (vdu != null)
		{
			vdu_Id = vdu.getStringValue();
			// An empty vdu id falls through to the "No VDU ID" error.
			if(vdu_Id.length()> 0)
			{
				String dest;
				if (isVariable)
				{
					// destination names a variable holding the transfer target
					VariableName destSetting = new VariableName(destination);

					IVariableField variable = session.getVariableField(destSetting);
					if (variable == null)
					{
						setError("variable: " + destination + " does not exist");
						return null;
					}

					// Reached only when the variable exists.
					dest = variable.getStringValue();
					if (dest == null)
					{
						setError("variable: " + destination + " is not set");
						return null;
					}
				}
				else
				{
					dest = destination;
				}

				try
				{
					// Each value is URL-encoded as UTF-8 and appended as a query fragment starting
					// with '&', e.g. destination "12 34" becomes "&transferExt=12+34".
					return new String("&cmdType=" + URLEncoder.encode(CALLTRANSFER_CMD, "UTF-8") +
									"&vdu_id=" + URLEncoder.encode(vdu_Id, "UTF-8") +
									"&transferExt=" + URLEncoder.encode(dest, "UTF-8"));
				}
				catch(UnsupportedEncodingException e)
				{
					setError("Transfer Call command format incorrect");
					return "";
				}
			}
			
			setError("No VDU ID");
		}
		else
		{
			setError("IC is not enabled or no VDU variable exists.");
		}
		// Null marks that no command was built; the encoding failure path returns an empty string
		// instead.
		return null;
	}

	@Override
	protected String getErrorPreamble()
	{
		return ERROR_PREAMBLE;
	}

	@Override
	protected Object parseResponse(java.lang.String responseText) throws com.jaltatia.sce.runtimecommon.SCERuntimeException
	{
		// A transfer yields no parsed result, so every response maps to null.
		return null;
	}

}
