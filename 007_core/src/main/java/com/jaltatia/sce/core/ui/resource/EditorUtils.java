/*
 * Shared editor helpers: adjustTitle picks a title image from the file's markers and applies it to
 * the part on the UI thread, markFile attaches a marker to a resource that resolves to an existing
 * file, and generateTitle builds the editor's title text from the file name and its language.
 */
package com.jaltatia.sce.core.ui.resource;

import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Utility functions shared by editors.
 */
public class EditorUtils {

	/**
	 * Only parts that implement EditPartSetTitleImage get the new image; any other part is left
	 * unchanged.
	 */
	public static void adjustTitle(IFile curFile, final String defaultImagePath,
	        final EditorPart part, AbstractUIPlugin pluginCore) {
		// Stays null when the file has neither marker, and then the plain image loaded from
		// defaultImagePath is used.
		Image newImage = null;
		// Create an image that will indicate the current state of the file
		if (ResourceMarker.resourceHasMarkers("com.jaltatia.sce.core.warnmarker", curFile)) {
			DecoratingImageDescriptor imageDesc = new DecoratingImageDescriptor(pluginCore.getBundle(),
			        defaultImagePath, 2);
			newImage = imageDesc.createImage();
		}
		// This check runs after the warning check, so when a file has both markers the image built
		// here replaces the warning one.
		if (ResourceMarker.resourceHasMarkers("com.jaltatia.sce.core.validmarker", curFile)) {
			DecoratingImageDescriptor imageDesc = new DecoratingImageDescriptor(pluginCore.getBundle(),
			        defaultImagePath, 1);
			newImage = imageDesc.createImage();
		}

		Display display = part.getSite().getShell().getDisplay();

		// Returns before any image is handed over once the display is gone, because asyncExec
		// needs a live display.
		if (display.isDisposed()) {
			return;
		}

		final Image imageToUse = ((null != newImage) ? newImage : Images.getImage(pluginCore,
		        defaultImagePath));

		if (part instanceof EditPartSetTitleImage) {
			final EditPartSetTitleImage setPart = (EditPartSetTitleImage) part;
			// asyncExec queues the title change on the display thread, so adjustTitle returns
			// without waiting for the image to be applied.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					setPart.setPartTitleImage(imageToUse);
				}
			});
		}
	}

	public static void markFile(final IResource resource, String markerType, String message) {
		final IFile file = resource.getAdapter(IFile.class);
		// Null means the resource does not adapt to a file, so no marker is created and no error
		// is raised. The same silent skip applies to a file that no longer exists.
		if (file != null && file.exists()) {
			ResourceMarker.createMarkerForResource(markerType, file, message, null);
		}
	}

	public static String generateTitle(IFile curFile) {
		String title = "";
		if (null != curFile) {
			// A null file gives an empty title; otherwise the name is followed by the language in
			// brackets, so "Main.xml" becomes "Main.xml [" + language + "]".
			title = title + curFile.getName() + " [" + LanguageAndNaming.getLanguage(curFile)
		        + "]";
		}
		return title;
	}

}
