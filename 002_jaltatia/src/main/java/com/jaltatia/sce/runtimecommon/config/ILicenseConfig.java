package com.jaltatia.sce.runtimecommon.config;

/**
 * License server location and the time allowed to reach it.
 */
public interface ILicenseConfig {

	/*
	 * Get the URL of the license server.
	 */
	public String getLicenseServerURL();

	/*
	 * Get the interval inside which the connection to the License Server must be successful.
	 */
	public int getLicenseCheckTimeout();
}
