package com.jaltatia.ade.common.core.resources;

/**
 * 
 * This interface defines resource type and it's properties.
 * 
 */
public interface IJaltatiaResourceType {
	/**
	 * Returns resource id.
	 * 
	 * @return
	 */
	String getId();
}
