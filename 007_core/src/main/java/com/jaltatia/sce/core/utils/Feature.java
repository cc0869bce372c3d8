package com.jaltatia.sce.core.utils;

/**
 * Feature.java
 * 
 * Feature data definition.
 * 
 *
 */
class Feature{
	/**
	 * This name becomes an XML element name in the key file.
	 */
	String name; /* feature name */
	String value; /* feature value */
}
