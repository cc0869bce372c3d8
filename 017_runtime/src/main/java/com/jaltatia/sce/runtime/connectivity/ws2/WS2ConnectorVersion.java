/*
 * Holds the connector's fixed version string and returns it on request.
 */
package com.jaltatia.sce.runtime.connectivity.ws2;

public class WS2ConnectorVersion {
	private static final String CURRENT_VERSION = "06.00.09.01"; 
	
	public static String getVersion() {
		return CURRENT_VERSION;
	}
}
