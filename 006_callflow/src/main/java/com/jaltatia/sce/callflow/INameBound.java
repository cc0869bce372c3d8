package com.jaltatia.sce.callflow;

/**
 * An interface for any call.flow object who's name should be bound.
 * 
 */
public interface INameBound {
	/**
	 * Property name used when the bound state of an object's name changes.
	 */
	public static final String PROP_NAME_BOUND = "name.bound";
	
	/**
	 * @return true if the name of the object is bound, false otherwise.
	 */
	public boolean isBound();
}
