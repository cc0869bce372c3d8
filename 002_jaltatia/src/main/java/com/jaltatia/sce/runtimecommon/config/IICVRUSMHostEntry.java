package com.jaltatia.sce.runtimecommon.config;

/*
 * This interface defines get methods that must be implemented by the class that will hold the
 * VRUSM host information.
 */
public interface IICVRUSMHostEntry {

	/**
	 * Values returned by getSecure; the secure flag is a string compared against these constants,
	 * not a boolean.
	 */
	public static final String SECURE_YES = "Yes";
	public static final String SECURE_NO = "No";

    /**
     * Get the name of the VRUSM host.
     */
    public String getName();

    /**
     * Get the host port of the VRUSM mediaserver.
     */
    public String getHostPort();

    /**
     * Get the host address of the VRUSM mediaserver.
     */
    public String getHostAddress();

    /**
     * Get the secure flag for the host entry
     */
    public String getSecure();

}
