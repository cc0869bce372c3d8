/*
 * Extends the failover server entry with its own failover server array and extension map entries.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface ICTITServerEntry extends ICTIFailoverServerEntry{
	ICTIFailoverServerEntry[] getFailoverServers();
	
	ICTIExtensionMapEntry[] getExtensionMap();
}
