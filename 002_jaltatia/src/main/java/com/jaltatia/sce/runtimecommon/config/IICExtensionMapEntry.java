package com.jaltatia.sce.runtimecommon.config;

/*
 * This interface defines the methods that must be implemented by 
 * the class that will hold a single IC extension map entry.  
 */
public interface IICExtensionMapEntry {
	

	/*
	 * Get the extension.
	 */
	String getStringExtension();	
}
