package com.jaltatia.sce.runtimecommon;

/**
 * A simple handler that enables application Java code to be called when a
 * session ends.
 * 
 */
public interface ISessionEndListener {

	/**
	 * Method called at the end of a session
	 * 
	 * @param scesession The session context
	 */
	public void sessionEnd( com.jaltatia.sce.runtimecommon.SCESession scesession );
}
