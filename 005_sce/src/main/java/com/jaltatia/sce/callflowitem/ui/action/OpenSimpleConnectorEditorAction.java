/*
 * Opens the file of a simple data connector item by asking a resource provider rather than
 * building a path. Each instance is tied to one UI extension. It accepts only connector edit parts
 * that adapt to that same extension, and it looks the item up by name among the resources of that
 * extension's provider. It labels itself with the extension's palette name and image.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorEditPart;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPart;

public class OpenSimpleConnectorEditorAction extends OpenEditorAction {
	private final SimpleDataConnectorUIExtension extension;

	public OpenSimpleConnectorEditorAction(IWorkbenchPart part,
			SimpleDataConnectorUIExtension ext) {
		super(part);
		extension = ext;
	}

	protected IFile getItemFile(FlowItemTreeEditPart editPart) {
		String name = getItemName(editPart);

		// An empty name returns null without querying the provider.
		if (name.length() != 0) {
			IJaltatiaResourceProvider provider = ResourceProviders
					.getProviderById(extension.getId());

			IProject project = (IProject) editPart.getAdapter(IProject.class);
			Collection<IJaltatiaResource> resources = provider
					.getSortedResources(project);

			// The first resource whose name equals the item name exactly, case included, supplies
			// the file; with no match the method returns null.
			for (IJaltatiaResource r : resources) {
				if (r.getName().equals(name))
					return r.getAdapter(IFile.class);
			}
		}

		return null;
	}

	protected boolean isSupportedType(FlowItemTreeEditPart editPart) {
		if (editPart instanceof SimpleDataConnectorEditPart) {
			SimpleDataConnectorUIExtension item = (SimpleDataConnectorUIExtension) editPart
					.getAdapter(SimpleDataConnectorUIExtension.class);
			// Comparing with this action's own extension keeps each connector type's action from
			// claiming another type's items.
			if (item != null && item.equals(extension))
				return true;
		}
		return false;
	}

	protected boolean selectionChanged(FlowItemTreeEditPart editPart) {
		String itemName = getItemName(editPart);

		if (itemName.length() != 0) {

			// For palette name "Lookup" and item "customers" this gives "Edit Lookup: customers".
			setText(new StringBuilder("Edit ").append(
					extension.getPaletteItemName()).append(": ").append(
					itemName).toString());
			setToolTipText(new StringBuilder("Open the editor to edit ")
					.append("\"").append(itemName).append("\"").toString());
			setImageDescriptor(extension.getPaletteItemImage());
			setHoverImageDescriptor(getImageDescriptor());
			return true;
		}
		return false;
	}

	protected String[] getExtensions(FlowItemTreeEditPart editPart) {
		return null; // files are found through the resource provider
	}

	protected StringBuffer getPathToFile(FlowItemTreeEditPart editPart) {
		return null; // files are found through the resource provider
	}

}
