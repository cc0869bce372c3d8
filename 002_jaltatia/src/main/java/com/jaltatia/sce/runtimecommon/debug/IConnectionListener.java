package com.jaltatia.sce.runtimecommon.debug;

/**
 *
 * Listener interface for debug connection, 
 * listens for event when connection is ready
 * 
 */
public interface IConnectionListener {
 
	/**
	 * DebugConnection is ready to be used 
	 */
	public void connectionReady();
}
