/*
 * Checked exception the variable controller throws when a name, existence, type or edit-policy
 * check fails.
 */
package com.jaltatia.ade.common.variables;

public class VariablesException extends Exception {

	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = -1110875083084756134L;

	public VariablesException(String message) {
		super(message);
	}
	
	public VariablesException(String message, Throwable cause) {
		super(message, cause);
	}
}
