/*
 * Exposes the TServer entry array, a trace verbosity and a TServer wait time.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface ICTIConfig {
	ICTITServerEntry[] getTServers();
	
	int getTraceVerbosity();
	
	int getTServerWaitTime();
}
