/*
 * Copies a caught Throwable into the session variable "ddLastException", filling whichever of its
 * object, type, message, stacktrace and errorcode fields exist. evaluate first reads the session
 * parameter "showcaughtexceptions", and only the exact value "enabled" turns on trace output. The
 * stack trace is rendered once and is used both for the field and for the trace.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

public class CaptureException extends AssignmentOperation {

	/**
	 * Set at construction; evaluate reads its class, localized message and stack trace, so it must
	 * not be null.
	 */
	private Throwable exception;

	public CaptureException(Throwable exception) {
		this.exception = exception;
	}

	@Override
	public void evaluate(IRuntimeSession mySession) {
		boolean showEx = false;

		// An application without the "showcaughtexceptions" parameter does not show them.
		String value = mySession.getParameter("showcaughtexceptions");
		// The comparison is case-sensitive and null-safe, so a missing parameter or "Enabled"
		// leaves showEx false.
		if ("enabled".equals(value))
			showEx = true;
		
		IVariable variable =
			mySession.getVariable("ddLastException");
		if (mySession.isTraceEnabled() && showEx) {
			mySession.getTraceOutput().writeln(
				ITraceInfo.TRACE_LEVEL_INFO,
					"Capturing exception ["
						+ exception.getClass().getName()
						+ "].  Message ["
						+ exception.getLocalizedMessage()
						+ "]");
		}

		// Rendered before the null check so that the same text can be traced when the variable is
		// missing.
		StringWriter sw = new StringWriter(1024);
		exception.printStackTrace(new PrintWriter(sw, true));
		String stackTrace = sw.toString();

		// Without the variable nothing is stored, and the error lines are written whenever showEx
		// is set, without checking isTraceEnabled.
		if (variable == null) {
			if (showEx) {
				mySession.getTraceOutput().writeln(
					ITraceInfo.TRACE_LEVEL_ERROR,
					"No session variable \"ddLastException\" " +
						"found in session. Unable to capture " +
						"exception data.");
				mySession.getTraceOutput().writeln(
					ITraceInfo.TRACE_LEVEL_ERROR,
					stackTrace);
			}
			
			return;
		}

		// Each field is set only if the complex variable defines it, so a variable with fewer
		// fields still receives the rest.
		IComplexVariable cplx = variable.getComplexVariable();

		IVariableField field = cplx.getField("object");
		if (field != null)
			field.setValue(exception);

		field = cplx.getField("type");
		if (field != null)
			field.setValue(exception.getClass().getName());

		field = cplx.getField("message");
		if (field != null)
			field.setValue(exception.getLocalizedMessage());

		field = cplx.getField("stacktrace");
		if (field != null)
			field.setValue(stackTrace);

		field = cplx.getField("errorcode");
		if (field != null) {
			// if we're dealing with a SQL exception, set
			// the error code from the JDBC driver in the
			// DynamicData object
			int errorCode = 0;
			// Non-SQL exceptions store 0, while a SQLException stores its getErrorCode() value.
			if (exception instanceof SQLException)
				errorCode =
					((SQLException)exception).getErrorCode();

			field.setValue(errorCode);
		}

		// if the showcaughtexceptions parameter is enabled,
		// write the stack trace at error trace level
		if (showEx && value.equalsIgnoreCase("enabled"))
			mySession.getTraceOutput().writeln(
				ITraceInfo.TRACE_LEVEL_ERROR,
				stackTrace);
	}

}
