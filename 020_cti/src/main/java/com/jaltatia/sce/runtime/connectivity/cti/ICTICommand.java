/*
 * Declares a CTI command that supplies servlet name parameters and processes a response string.
 */
package com.jaltatia.sce.runtime.connectivity.cti;

public interface ICTICommand {
	void processResponse(String response);
	String getServletNameParams();
}
