package com.jaltatia.ade.common.core.resources;

/**
 * Implemented by resources that sit inside a parent resource.
 */
public interface ICompositeJaltatiaResource {
	/**
	 * Gets parent resource.
	 * 
	 * @return
	 */
	IJaltatiaResource getParentResource();
}
