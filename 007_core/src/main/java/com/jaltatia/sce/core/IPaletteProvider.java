package com.jaltatia.sce.core;

/**
 * A resource palette provider interface for plugging resources
 * into the palette.
 * 
 */
public interface IPaletteProvider {

	// IDs of the configuration settings
	/**
	 * Definition of the palette provider extension point ID.
	 */
	String PALETTE_PROVIDER_EXTENSION_POINT_ID = "com.jaltatia.sce.core.paletteProvider";
	
	/**
	 * Definition of the provider element, from the palette provider extension point. 
	 */
	String PALETTE_PROVIDER_ELEMENT = "provider";
	
	/**
	 * Provider's classname.
	 */
	String PALETTE_PROVIDER_CLASSNAME = "classname";

	/**
	 * Implements the processing for resources plugged into the generic palette.
	 */
	public void registerBundle();
}
