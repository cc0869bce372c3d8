package com.jaltatia.sce.runtimecommon;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * This class is the base exception class for the Sce runtime package.
 *
 */
public class SCERuntimeException extends RuntimeException {
	public SCERuntimeException() {
		super();
	}

	public SCERuntimeException(String message) {
		super(message);
	}
	
	/**
	 * The private routine used by constructors to dump much more information in the message
	 * including the stack trace etc
	 * @param message - The User string
	 * @param e - The exception generated
	 * @return string to be printed out
	 */
	private static String getMessage(String message, Throwable e) {
		// Builds a message of the user text, then the cause's toString, then the cause's full
		// stack trace. The cause must not be null, or this throws.
		StringBuffer buf = new StringBuffer(1000);
		ByteArrayOutputStream baStream = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baStream, true);
        e.printStackTrace(pw);
		if (message != null)
			buf.append(message);
		// The user message and the cause text are concatenated with no separator.
		buf.append(e.toString());
		buf.append("\r\n");
		buf.append("**** Root Cause \r\n");
		buf.append(baStream.toString());
		return buf.toString();
	}

	/**
	 * The generic constructor for the SCERuntimeException
	 * @param message - The User Message to be used
	 * @param e - The generated Exception
	 */
	public SCERuntimeException(String message, Exception e) {
		super(getMessage(message, e), e);
	}

	/**
	 * Another very generic constructor
	 * @param message - The user message
	 * @param cause - The cause throwable
	 */
	public SCERuntimeException(String message, Throwable cause) {
		super(getMessage(message, cause), cause);
	}

	/**
	 * Yes, the cause throwable generation constructor
	 * @param cause -The cause throwable
	 */
	public SCERuntimeException(Throwable cause) {
		super(getMessage(null, cause), cause);
	}

}
