package com.jaltatia.sce.runtimecommon.config;

/**
 * Settings shared by the IC connectors.
 */
public interface IICCommonConfig {
	
	/**
	 * This is an integer that specifies how
	 * verbose the output should be.
	 */
	public int getTraceVerbosity();
}
