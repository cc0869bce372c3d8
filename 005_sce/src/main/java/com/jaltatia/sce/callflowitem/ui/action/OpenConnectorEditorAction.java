package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflow.ui.extensions.DataConnectorUIExtension;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action/command to launch an external editor based on the selected data
 * connector flow item in the call flow editor.
 */
public class OpenConnectorEditorAction extends OpenEditorAction {
    /** Data connector extension. */
    private final DataConnectorUIExtension extension;
    
    /**
     * Create an instance of this action (specifically for data connectors).
     * 
     * @param part
     *            the workbench part.
     * @param ext
     *            data connector extension.
     */
    public OpenConnectorEditorAction(IWorkbenchPart part, 
    								 DataConnectorUIExtension ext) {
        super(part);

        extension = ext;
    }

    /**
     * Returns the selected flow item's file (the file that is associated to
     * the data connector metadata), or null if not found.
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#getItemFile(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart)
     */
    protected IFile getItemFile(FlowItemTreeEditPart editPart) {
        // Get the call flow item name ("Name" call flow property value).
        String name = getItemName(editPart);
        // getItemName here never returns null, so an empty name is the only case where the item
        // has no name to search for.
        if (name.length() == 0) {
            return null;
        }

        // Get the resource provider for this data connector.
        String providerID = extension.getProviderID();
        // Without a provider id there is no resource provider to search, so no file can be found.
        if (providerID == null || providerID.length() <= 0) {
            return null;
        }

        IJaltatiaResourceProvider provider = ResourceProviders
                .getProviderById(providerID);
        if (provider != null) {
            IProject project = (IProject) editPart.getAdapter(IProject.class);

            Collection<IJaltatiaResource> resources = provider
                    .getSortedResources(project);
            // The first resource whose name matches exactly is used; the adapter may still return
            // null if that resource is not backed by a file.
            for (IJaltatiaResource r : resources) {
                if (r.getName().equals(name)) {
                    return r.getAdapter(IFile.class);
                }
            }
        }

        return null;
    }

    /**
     * Returns true if the selected edit part is of type
     * DataConnectorEditPart, otherwise return false.
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#isSupportedType(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart)
     */
    protected boolean isSupportedType(FlowItemTreeEditPart editPart) {
        if (editPart instanceof DataConnectorEditPart) {
            DataConnectorUIExtension item = (DataConnectorUIExtension) editPart
                    .getAdapter(DataConnectorUIExtension.class);

            // Several connector extensions may share the DataConnectorEditPart class, so the
            // part's own extension must match the one this action was built for.
            if (item != null && item.equals(extension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#getItemName(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart)
     */
    protected String getItemName(FlowItemTreeEditPart editPart) {
        IFlowItem flowItem = (IFlowItem) editPart.getModel();

        String name = flowItem.getProperty("Name");
        // Null and empty names are both returned as "", so callers can check length without a null
        // test.
        return name == null || name.length() <= 0 ? "" : name;
    }
    
    /**
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#selectionChanged(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart)
     */
    protected boolean selectionChanged(FlowItemTreeEditPart editPart) {
        String itemName = getItemName(editPart);
        if (itemName.length() != 0) {
            setText("Edit " + extension.getPaletteItemName() + ": " + itemName);
            setToolTipText("Open the editor to edit \"" + itemName + "\"");

            setImageDescriptor(extension.getPaletteItemImage());
            setHoverImageDescriptor(getImageDescriptor());

            return true;
        }
        
        return false;
    }
    
    /**
     * Always return null as we will check the provider for the files instead.
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#getExtensions(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart) 
     */
    protected String[] getExtensions(FlowItemTreeEditPart editPart) {
        // Not used, since getItemFile is overridden to search the provider instead of building a
        // path.
        return null;
    }
    
    /**
     * Always return null as we will check the provider for the files instead.
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#getPathToFile(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart) 
     */
    protected StringBuffer getPathToFile(FlowItemTreeEditPart editPart) {
        return null;
    }
}
