package com.jaltatia.sce.pdc.oceanaservices;

/**
 * Checked failure for these REST calls. The message carries the HTTP status and body, or a
 * connection error description.
 */
public class OceanaServicesException extends Exception {
	
	/* Constructor that allows specifying an error message */
	public OceanaServicesException(String message) {
		super(message);
	}

	/* Constructor that allows specifying an error message and a throwable reference as the source of the exception */
	public OceanaServicesException(String message, Throwable cause) {
		super(message, cause);
	}
}
