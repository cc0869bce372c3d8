package com.jaltatia.sce.runtime.connectivity.ws2;

/**
 * This class provides access to the WS2 connector version
 *
 */
public class WS2ConnectorVersion
{
	/**
	 * Fixed version string returned to callers as it is; change it here to change the reported
	 * version.
	 */
	private static final String CURRENT_VERSION = "08.11.08.01";
	
	/**
	 * Get the version of the WS2 connector code
	 * @return a string representing the version.
	 */
	public static String getVersion() {
		return CURRENT_VERSION;
	}

}
