package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * Have the option of transferring the Held call (PartyB) to an outside source.
 * By doing so we can transfer a the call.
 * 
 */
public interface IBlindCall {
	/**
	 * This is the method call to do a call transfer by first placing a call
	 * then transfer.
	 */
	void doBlindCall();

	/**
	 * Sets the destination address to be placed a call.
	 * 
	 * @param destinationAddress
	 *            the address of the destination called
	 */
	void setDestinationAddress(String destinationAddress);

	/**
	 * Gets the destination address to be placed a call.
	 * 
	 * @return the destination address to be placed.
	 */
	String getDestinationAddress();
}
