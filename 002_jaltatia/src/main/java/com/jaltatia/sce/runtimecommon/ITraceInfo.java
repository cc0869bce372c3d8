package com.jaltatia.sce.runtimecommon;

/**
 * Interface used to implement creating and acting on tracing information.
 * <p>
 * The interface permits trace messages to be written for the tracing mechanism.
 */
public interface ITraceInfo {

	/**
	 * The levels run upward by severity, from 1 for debug to 5 for fatal.
	 */
	public static final int TRACE_LEVEL_DEBUG = 1;
	public static final int TRACE_LEVEL_INFO = 2;
	public static final int TRACE_LEVEL_WARN = 3;
	public static final int TRACE_LEVEL_ERROR = 4;
	public static final int TRACE_LEVEL_FATAL = 5;

	/**
	 * level should be one of the TRACE_LEVEL constants.
	 */
	public void writeln (final int level, final String msg);
	
	public void close ();
}
