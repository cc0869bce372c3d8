package com.jaltatia.ade.common.core.utils;

/**
 * Thrown when an object cannot be written to or read from its XML form (see IXMLSerializable).
 */
public class XMLSerializationException extends Exception {

	/**
	 * Keep this serial version unless the serialized form of this class changes.
	 */
	private static final long serialVersionUID = 1L;

	public XMLSerializationException(String message) {
		super(message);
	}

	public XMLSerializationException(String message, Exception cause) {
		super(message, cause);
	}

	public XMLSerializationException(Exception cause) {
		super(cause);
	}
}
