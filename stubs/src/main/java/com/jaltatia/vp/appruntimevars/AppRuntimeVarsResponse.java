/*
 * Stand-in for the voice platform's application runtime variables client (com.jaltatia.vp.appruntimevars):
 * the answer to a request, with its status ("success" or the reason it failed) and its variables.
 */
package com.jaltatia.vp.appruntimevars;

public class AppRuntimeVarsResponse {

	private final String status;
	private final AppRuntimeVarsEntry[] entries;

	public AppRuntimeVarsResponse(String status, AppRuntimeVarsEntry[] entries) {
		this.status = status;
		this.entries = entries;
	}

	public String getStatus() {
		return status;
	}

	public AppRuntimeVarsEntry[] getEntries() {
		return entries;
	}
}
