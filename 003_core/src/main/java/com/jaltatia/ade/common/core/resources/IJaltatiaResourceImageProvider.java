package com.jaltatia.ade.common.core.resources;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Implementations must never return null from getImageDescriptor.
 */
public interface IJaltatiaResourceImageProvider extends IAdaptable {
	/**
	 * Returns non null image descriptor. Image descriptor could be dynamically
	 * assembled.
	 * 
	 * @return
	 */
	ImageDescriptor getImageDescriptor();
}
