package com.jaltatia.sce.callflow.ui;

import org.eclipse.swt.graphics.Image;

/**
 * Looked up through getAdapter to supply a tab icon.
 */
public interface ITabImageProvider {

	/**
	 * get the target icon to be displayed in the tab.
	 */
	public abstract Image getTabImage();

}
