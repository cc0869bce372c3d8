package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * This interface represents the ability to return the call to the handler once 
 * it has completed with the caller. The IRetrieve method can be used if the 
 * handler needs to retrieve a call to individually talk to a caller once caught
 * up in a conference/transfer.
 *
 */
public interface IRetrieve {
	/**
	 * This is the method call to retrieve a party.
	 */
	void doRetrieve();
}
