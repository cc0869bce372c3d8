package com.jaltatia.sce.runtimecommon;

import java.io.File;
import java.io.IOException;

/**
 * Represents an XML Voice Platform application session for use by the generated
 * Java runtime code.
 * <p>
 * The interface defines a set of method calls used by the executing code.
 * Variables, reporting and other features rely on objects to implement this
 * interface.
 */
public interface IRuntimeSession {

	/**
	 * The argument names the parameter being fetched.
	 */
	public String getParameter(final String type);

	public boolean isTraceEnabled();

	public ITraceInfo getTraceOutput();

	public IReportInfo getReportOutput();

	public IVariable getVariable(String name);

	public IVariableField getVariableField(VariableName varName);

	public IVariableField getVariableField(String varName, String fieldName);

	/**
	 * Stops execution with a runtime error; orig keeps the underlying cause.
	 */
	public void throwRTException(final String msg, Exception orig);

	public void throwRTException(final String msg);

	public void setupProxy();

	public String getCurrentLocationId();

	/**
	 * The identifier that report calls pass as sessionId.
	 */
	public String getSessionId();

	/**
	 * Create a temporary file to work on.
	 * 
	 * @param extension
	 *            The extension of the temp file.
	 * @return The newly created temp file.
	 * @throws IOException
	 *             if the temp file creation fails
	 */
	public File createTempFile(final String extension) throws IOException;

	public String getProjectDirectory();

	/**
	 * @return The {@link IPerformanceTracker} if enabled. If not enabled null
	 *         will be returned.
	 */
	public IPerformanceTracker getPerformanceTracker();
}
