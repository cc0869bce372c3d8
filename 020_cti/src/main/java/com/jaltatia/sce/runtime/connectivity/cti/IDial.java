package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * Performs a call to a desired outside source. The IDial method is useful if
 * the handler needs to place a call to initiate contact with a party.
 * 
 */
public interface IDial {
	/**
	 * This is the method call to place a call.
	 */
	void doDial();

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
