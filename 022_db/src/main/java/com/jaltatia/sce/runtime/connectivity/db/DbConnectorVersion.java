package com.jaltatia.sce.runtime.connectivity.db;

/**
 * Used to identify the version of exposed by the DbConnector.
 * 
 */
public class DbConnectorVersion {
	/**
	 * Fixed at build time; no shown code changes or parses it.
	 */
	private static final String CURRENT_VERSION="08.11.08.01";

	public static String getVersion(){
		return CURRENT_VERSION;
	}
}
