package com.jaltatia.sce.runtimecommon.config;

/*
 * This interface defines the methods that must be implemented by 
 * the class that will hold a single Extension Map.  This
 * Extension Map holds a map between a channel name and a mapped extension.  
 */
public interface ICTIExtensionMapEntry {
	/*
	 * Get the channel name.
	 */
	String getStringChannel();
	
	/*
	 * Get the mapped extension.
	 */
	String getStringMappedExtension();
	
	/*
	 * Get flag that tells us whether this extension is observed at startup.
	 */
	boolean observeAtStartup();
}
