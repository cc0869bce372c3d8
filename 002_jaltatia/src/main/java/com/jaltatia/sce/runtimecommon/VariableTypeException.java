package com.jaltatia.sce.runtimecommon;

/**
 * Thrown when a variable is accessed as a kind (simple, complex, collection)
 * that it is not.
 */
public class VariableTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so the variable accessors that throw it need not declare it.
	 */
	public VariableTypeException(String message) {
		super(message);
	}
}
