package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * This interface represents a disconnection 
 * request to the CTI Application Server. The IDisconnect methods are useful 
 * when this handler chooses to disconnect itself from a call.  The methods 
 * gives the ability to disconnect a call once it completes whatever the 
 * handler is doing. 
 * 
 */
public interface IDisconnect {
	/**
	 * This is the method call to disconnect from a party.
	 */
	void doDisconnect();
}
