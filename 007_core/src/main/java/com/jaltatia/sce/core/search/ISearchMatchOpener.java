package com.jaltatia.sce.core.search;

/**
 * Interface for implementing search match opener element. Implementation
 * has to open element contains in passed element <code> element </code>
 */
public interface ISearchMatchOpener {

	/**
	 * Opens the element contains in <code> element </code>
	 * @param element
	 */
	public void open(TreeMatchElement element);
}
