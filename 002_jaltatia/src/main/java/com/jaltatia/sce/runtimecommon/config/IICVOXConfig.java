/*
 * Exposes the IC host entries, a default timeout and a flag that enables the VOX connector.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface IICVOXConfig {

	public IICHostEntry[] getICHosts();
	
	public int getDefaultTimeout();
	
	public boolean getEnableVOXConnector();
}
