package com.jaltatia.sce.runtimecommon.config;

/*
 * This interface defines get methods that must be implemented by the class that will hold the 
 * IC host information. 
 */
public interface IICHostEntry {
	


	/**
	 * Values returned by getHostType: HOST marks a VOX-to-IC entry and CLIENT an IC-to-VOX entry,
	 * as the string values show.
	 */
	public static final String HOST = "voxtoicc";
	public static final String CLIENT = "icctovox";
	
	/**
	 * Get the type of entry (Client or Host)
	 */
	public String getHostType();

	/**
	 * Get the name of the VOX.
	 */
	public String getName();
	
	/**
	 * Get the host port of the VOX client.
	 */
	public String getHostPort();
	
	/**
	 * Get the host address of the VOX client.
	 */
	public String getHostAddress();

	/**
	 * Get the extension map of the VOX client.
	 */
	public IICExtensionMapEntry[] getExtensionMap();
	
}
