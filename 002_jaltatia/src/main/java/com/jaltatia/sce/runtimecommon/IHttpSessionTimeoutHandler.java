package com.jaltatia.sce.runtimecommon;

/**
 * Allows a voice application to check if the HTTP session
 * has timed-out. If it has the voice application can destroy
 * the relevant session.
 */
public interface IHttpSessionTimeoutHandler {

	
	/************************************************************
	 * Handles the timeout of the HTTP session.                 *
	 * 													        *
	 * @param scesession The session whose HTTP session timed   *
	 *                   out.                                   *
	 * 												        	*
	 ************************************************************/
	public void handleTimout( SCESession scesession );
	
	
}
