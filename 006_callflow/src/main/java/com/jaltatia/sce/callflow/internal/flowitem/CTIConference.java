package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Uses every property and behaviour of CTITransfer unchanged.
 */
public class CTIConference extends CTITransfer  {
		
	// no new properties
}
