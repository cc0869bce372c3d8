/*
 * Stand-in for the voice platform's application runtime variables client (com.jaltatia.vp.appruntimevars):
 * one variable.
 */
package com.jaltatia.vp.appruntimevars;

public class AppRuntimeVarsEntry {

	private final String name;
	private final String value;

	public AppRuntimeVarsEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
