package com.jaltatia.sce.runtimeconfig;

/**
 * Version of the runtime configuration web application (data/runtimeconfig.war) that the
 * designer installs in Tomcat. It is the Manifest-Version of that war.
 */
public class ConfigVersion {

	/**
	 * The current version of the runtime configuration web application.
	 */
	public static final String CURRENT_VERSION = "05.01.11";

	/**
	 * Unlike CURRENT_VERSION, which other classes compile in as a constant, this returns the value
	 * of the class loaded at run time.
	 */
	public static String getVersion() {
		return CURRENT_VERSION;
	}
}
