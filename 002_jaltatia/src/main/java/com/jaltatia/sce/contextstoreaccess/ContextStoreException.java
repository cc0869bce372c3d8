/*
 * Checked exception for a context store request that failed, carrying a message and optionally the
 * exception that caused it.
 */
package com.jaltatia.sce.contextstoreaccess;

/**
 * A context store request failed.
 */
public class ContextStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContextStoreException(String message) {
		super(message);
	}

	public ContextStoreException(String message, Exception cause) {
		super(message, cause);
	}
}
