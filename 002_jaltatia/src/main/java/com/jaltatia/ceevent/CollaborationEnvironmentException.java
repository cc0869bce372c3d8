/*
 * Checked exception raised when posting an event fails or returns a status other than 200.
 */
package com.jaltatia.ceevent;

public class CollaborationEnvironmentException extends Exception {
	public CollaborationEnvironmentException(String message){
		super(message);
	}
	public CollaborationEnvironmentException(String message, Throwable cause){
		super(message, cause);
	}
	
}
