/*
 * Tree edit part for a flow item contributed by a simple data connector extension, where the item
 * has one editable property: the name of a resource. The extension passed to the constructor
 * supplies the bundle, icon, context help, palette name, property description and resource type
 * id. Its resource provider lists the resource names offered in a combo box.
 * addPropertyDescriptors builds the label provider that maps between combo indexes and stored
 * names, and the property getter and setter use that same object, so descriptors must be built
 * before values are read or written. Opening the item is delegated to an edit policy that hands
 * this part and the extension to an editor opener.
 */
package com.jaltatia.sce.callflow.ui.extensions;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.callflow.ui.IResourceTypeReference;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.opener.SimpleConnectorItemEditorOpener;
import com.jaltatia.sce.callflowitem.ui.editpolicies.OpenFlowItemEditPolicy;
import com.jaltatia.sce.core.IContextHelp;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.osgi.framework.Bundle;

/**
 * A simple edit part for managing single-flow-item extensions
 */
public final class SimpleDataConnectorEditPart extends FlowItemTreeEditPart
        implements IResourceTypeReference {

    /** Provides the extension for this edit part. */
    private final SimpleDataConnectorUIExtension extension;
    
    /** provides labels for the resource names */
    private ComboBoxPropertySourceLabelProvider resourceLabelProvider;

    /**
     * Constructor.
     * 
     * @param extension provides the extension for which this is an edit part.
     */
    public SimpleDataConnectorEditPart(
            SimpleDataConnectorUIExtension extension) {
        this.extension = extension;
    }

    /**
     * Installs the node edit policy on this edit part.
     */
    protected void createEditPolicies() {
        // Superclass policies go in first, so installing under the same role afterwards replaces
        // any policy the superclass put under "NodeEditPolicy".
        super.createEditPolicies();

        installEditPolicy("NodeEditPolicy", new OpenFlowItemEditPolicy() {
            protected void openEditor() {
                SimpleConnectorItemEditorOpener opener = 
                    new SimpleConnectorItemEditorOpener(
                            SimpleDataConnectorEditPart.this, extension);
                opener.open();
            }
        });
    }

    /*
     * Returns the bundle of the plug-in that provides the extension.
     */
    protected final Bundle getBundle() {
        return extension.getBundle();
    }

    /*
     * (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    protected final String getImagePath() {
        return extension.getPaletteItemIcon();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IContextHelp.class)) {
            return new IContextHelp() {
                public void bindContextHelp() {
                    ContextHelpSystem.setHelp(getViewer().getControl(),
                            extension.getContextHelpId());
                }
            };
        } else if (adapter.equals(SimpleDataConnectorUIExtension.class)) {
            return this.extension;
        } else if (adapter.equals(IResourceTypeReference.class)) {
            // Returning the part itself lets callers reach getResourceTypeId through the adapter
            // lookup.
            return this;
        } else {
            return super.getAdapter(adapter);
        }
    }

    /*
     * Adds a combo box descriptor for selecting the resource name.
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
        PropertyDescriptor descriptor = null;

        IJaltatiaResourceProvider provider;
        try {
            provider = extension.getResourceProvider();
        } catch (CoreException e) {
            // A missing provider becomes an unchecked exception that carries the cause, so the
            // property sheet never gets a descriptor without names to offer.
            throw new IllegalStateException(
            "Unable to create property descriptors without resource provider",
            e);
        }
        // Names are listed for this part's project in the order the provider sorts them; an empty
        // result gives an empty combo.
        String[] names = provider.getSortedResourceNames(getProject())
                .toArray(EMPTY_STRING_ARRAY);

        String propDisplay = "Name";
        // Kept in a field because getItemPropertyValue and setItemPropertyValue convert through
        // this same provider; it is replaced each time descriptors are built.
        resourceLabelProvider = new ComboBoxPropertySourceLabelProvider(names);
        descriptor = new ComboBoxPropertyDescriptor("Name",
                propDisplay, resourceLabelProvider.getValues());
        descriptor.setLabelProvider(resourceLabelProvider);
        // Always-incompatible keeps this property out of the sheet when more than one item is
        // selected.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription(extension.getItemPropertyDescription());

        list.add(descriptor);
    }

    /*
     * Returns the index of the selected resource name.
     */
    protected Object getItemPropertyValue(String propId) {
        if (propId.equals("Name")) {
            // The combo edits an index, so the stored name is converted to the index the combo
            // expects; any other property id yields null.
            return resourceLabelProvider.propStringToInteger(getFlowItem()
                    .getProperty(propId));
        }
        return null;
    }

    /*
     * Stores the resource name for the selected index.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        if (propId.equals("Name")) {
            // The chosen index is turned back into the resource name before it is stored, so the
            // flow item holds the name, not the index; other property ids are ignored.
            getFlowItem().setProperty(propId,
                    resourceLabelProvider.propIntToString((Integer) value));
        }
    }

    /*
     * Returns the palette item name followed by the resource name.
     */
    public String getText() {
    	StringBuilder sb = new StringBuilder(extension.getPaletteItemName());
        sb.append(" <name=\"");
        String name = getFlowItem().getProperty("Name");
        // The property must be non-null here, since its length is read. For example, palette name
        // Query with name orders gives Query <name="orders">, and an empty name gives Query
        // <name=" 'not set' ">.
        if (name.length() != 0) {
        	sb.append(name);
        } else {
        	sb.append(" 'not set' ");
        }
        sb.append("\">");
        return sb.toString();
    }
    
    /*
     * (non-Javadoc)
     * @see com.jaltatia.sce.callflow.ui.IResourceTypeReference#getResourceTypeId()
     */
    public final String getResourceTypeId() {
        // The resource type is identified by the extension's id.
        return this.extension.getId();
    }
    
    
}
