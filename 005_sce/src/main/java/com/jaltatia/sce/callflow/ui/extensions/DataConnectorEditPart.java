package com.jaltatia.sce.callflow.ui.extensions;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.IContextHelp;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.osgi.framework.Bundle;

/**
 * Provides access to the databaseConnectorUI extension to allow interaction
 * with the palette entry it represents, the connector it is associated with, or
 * the project where it exists.
 */
public abstract class DataConnectorEditPart extends FlowItemTreeEditPart {
    
    /**
     * The database connector UI extension that this is an instance of
     */
    private DataConnectorUIExtension dataConnectorExtension = null;

    /**
     * @return the extension definition that this is an instance of
     */
    private DataConnectorUIExtension getExtension() {
        // The extension is looked up lazily by the model's extension ID and then cached for the
        // life of the edit part.
        if (dataConnectorExtension == null) {
            String extId = ((DataConnectorFlowItem)getModel()).getExtensionId();
            dataConnectorExtension =
                DataConnectorUIExtension.getDataConnectorUIExtension(extId);
            if (dataConnectorExtension == null) {
                // A missing UI extension is treated as a configuration error rather than returning
                // null, so the null checks in callers never see a null value.
                throw new IllegalStateException("Unable to find the " 
                        + "dataConnectorUI for the connector.  ID: " + extId);
            }
        }
        return dataConnectorExtension;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IContextHelp.class)) {
            return new IContextHelp() {
                public void bindContextHelp() {
                    DataConnectorUIExtension ex = getExtension();
                    if (ex != null)
                        ContextHelpSystem.setHelp(getViewer().getControl(),
                                ex.getContextHelpId());
                }
            };
        } else if (adapter.equals(DataConnectorUIExtension.class)) {
            // This returns the cached field directly, so it is null until getExtension has run at
            // least once.
            return dataConnectorExtension;
        } else
            return super.getAdapter(adapter);
    }
    
    /**
     * Creates the property descriptors for this edit part.
     * @param list the property descriptors, to which additional ones shall be
     *  added.
     */
    protected abstract void addPropertyDescriptors(List<IPropertyDescriptor> list);

    /**
     * @return the text shown for this edit part
     */
    public abstract String getText();
    
    /**
     * @return the bundle of the plug-in that provides the extension
     */
    protected final Bundle getBundle() {
        DataConnectorUIExtension ext = getExtension();
        return ext.getBundle();
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    protected final String getImagePath() {
        DataConnectorUIExtension ex = getExtension();
        return ( ex != null ) ? ex.getPaletteItemImagePath() : null;
    }

}
