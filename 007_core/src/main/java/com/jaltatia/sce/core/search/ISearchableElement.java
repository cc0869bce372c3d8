package com.jaltatia.sce.core.search;

/**
 * Represents an element contains searchable objects
 */
public interface ISearchableElement {

	/**
	 * Gets the name of the element
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Gets the type of the element
	 * 
	 * @return the type
	 */
	String getType();

	/**
	 * Checks if the element has children
	 * 
	 * @return true if the element has a children, otherwise false
	 */
	boolean hasChildren();

	/**
	 * Gets the parent of the object.
	 * 
	 * @return the parent of the object
	 */
	Object getParent();
}
