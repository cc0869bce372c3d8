package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * Have the option of consulting with desired outside source (PartyB),
 * By doing so we can transfer a call to a desired location after
 * 'consulting' the destination.
 *  
 */
public interface IConsultationCall {
	/**
	 * This is the method call to do a call transfer by first placing a call
	 * then transfer.
	 */
	void doConsultationCall();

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
