package com.jaltatia.sce.runtime.connectivity.cti;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.VariableName;

public class VariableUtil {
	/**
	 * Creates a {@code VariableUtil} object.
	 *
	 */
	public VariableUtil() {}

	/**
	 * Gets the value of the specified variable.
	 * 
	 * @param session
	 *            the session containing the variable.
	 * @param varName
	 *            variable name.
	 * @return the variable's value.
	 */
	public static String getVariableValue(IRuntimeSession session,
			VariableName varName) {
		// A missing variable is traced and yields an empty string rather than an exception, so
		// callers cannot tell "absent" from "empty".
		IVariable variable = session.getVariable(varName.getVarName());
		if (variable == null) {
			final String msg = "VariableUtil.getVariableValue: No session variable with name " +
					"" + varName + " exists";
			LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_WARN, msg);
			return "";
		}
		String varValue = "";
		if (variable.isSimpleVariable())
			varValue = variable.getSimpleVariable().getStringValue();
		else {
			// For complex variables the field comes from varName's field name; a missing field
			// also yields an empty string.
			IVariableField varField = variable.getComplexVariable().getField(varName.getFieldName());
			if (varField != null)
				varValue = varField.getStringValue();
			else {
				final String msg = "VariableUtil.getVariableValue: No complex variable " +
					"field named " + varName + " exists";
				LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_WARN, msg);
			}
		}
		// The value is traced at level 1, so it appears in logs at that trace level.
		LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "VariableUtil.getVariableValue: Variable value " +
				"is " + varValue);
		return varValue;
	}

	/**
	 * Gets a session variable field from the session.
	 * 
	 * @param session
	 *            the session scope.
	 * @param name the Extension variable name.
	 * @return the Extension session scope variable.
	 */
	public static IVariableField getSessionVariable(IRuntimeSession session,
			String name) {
		String scopename = "session";
		
		IVariableField field = session.getVariableField(scopename, name);

		// Unlike getVariableValue, a missing field is reported through throwRTException instead of
		// returning a default.
		if (field == null) {
			session
					.throwRTException("ExtensionProvider.getExtension: Unable to " +
							"get session variable named " + name);

		}
		
		return field;
	}
}
