/*
 * Exposes one fixed version string through a static getter, with no instance state.
 */
package com.jaltatia.sce.runtime.connectivity.db;

public class DbConnectorVersion {
	private static final String CURRENT_VERSION = "08.00.22.01";
	
	public static String getVersion()
	{
		return CURRENT_VERSION;
	}
}
