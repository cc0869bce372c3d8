package com.jaltatia.ade.common.core.utils;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

/**
 * Interface which marks the given class has having a 
 * configuration stored as a DOM.
 * 
 */
public interface Configurable
{
	/**
	 * Use this object's configuration information to setup this object.
	 */
	public void configure(Document document) throws PartInitException;
	
}
