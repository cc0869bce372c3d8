/*
 * Lets an editor part accept a new title image from outside code.
 */
package com.jaltatia.sce.core.ui.resource;

import org.eclipse.swt.graphics.Image;

public interface EditPartSetTitleImage {
	void setPartTitleImage(Image image);
}
