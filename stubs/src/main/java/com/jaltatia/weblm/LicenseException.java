/*
 * Stand-in for the licence server (WebLM) client library of the maker's licence server product:
 * the exception its calls throw. Not the real client; see LicenseManager.
 */
package com.jaltatia.weblm;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
}
