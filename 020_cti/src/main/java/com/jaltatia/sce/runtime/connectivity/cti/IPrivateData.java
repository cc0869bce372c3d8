package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * This interface represents a request to retrieve private data from the session 
 * node from the CTI Application Server. The availability and the format of the 
 * private data is dependent on the CTI Application Server.
 *
 */
public interface IPrivateData {
	/**
	 * This is the method call to retrieve the private data from the session node
	 * from the CTI Application Server.
	 */
	void doGetPrivateData();
}
