package com.jaltatia.sce.callflowitem.ui.editpart.opener;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorEditPart;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * The opener for files that represent data connectors.
 */
public class SimpleConnectorItemEditorOpener extends FlowItemEditorOpener {
    /**
     * The reference to the connector extension.
     */
	private SimpleDataConnectorUIExtension ext;
	
	/**
	 * Public constructor.
	 * 
	 * @param editPart the edit part corresponding to the item
	 * @param ext the connector extension
	 */
	public SimpleConnectorItemEditorOpener(FlowItemTreeEditPart editPart, SimpleDataConnectorUIExtension ext) {
		super(editPart);
		this.ext = ext;
	}	
	
	/**
	 * Returns the file that represents an item selected in the editor.
	 * 
     * @param editPart the selected edit part 
     * @return the resolved file or null if not found or met unsupported
	 *         conditions
     */
    protected IFile getItemFile(FlowItemTreeEditPart editPart) {
    	// An empty name returns null without asking the provider. Connectors are found by resource
    	// name and not by path, so getPathToFile and getExtensions are unused here.
    	String name = getItemName();
    	if (name.length() != 0) {
			IJaltatiaResourceProvider provider = ResourceProviders.getProviderById(ext.getId());
			IProject project = (IProject)editPart.getAdapter(IProject.class);
			Collection<IJaltatiaResource> resources = provider.getSortedResources(project);
				
			IJaltatiaResource r;
			for (Iterator iterator = resources.iterator(); iterator.hasNext(); ) {
				r = (IJaltatiaResource)iterator.next();
				// The first resource whose name matches exactly is used, in the provider's sorted
				// order.
				if (r.getName().equals(name)) { 					
					return r.getAdapter(IFile.class);
				}
			}		    	
    	}
    	
		return null;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#getPathToFile()
     */
    protected StringBuffer getPathToFile() {
    	return null; 
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#isSupportedType()
     */
    protected boolean isSupportedType() {
    	// The part must be a data connector edit part and must also belong to this opener's own
    	// extension. A connector from another extension is not supported.
    	if ( editPart instanceof SimpleDataConnectorEditPart ) {
			SimpleDataConnectorUIExtension item = (SimpleDataConnectorUIExtension)editPart.getAdapter(SimpleDataConnectorUIExtension.class);	
			if (item != null && item.equals(ext)) return true;
		}
    	
		return false;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#getExtensions()
     */
    protected String[] getExtensions() {
    	return null; 
    }
}
