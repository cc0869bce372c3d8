package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Edit part used to edit SubEntry node of the application flow.
 */
public class SubEntryEditPart extends FlowNodeEditPart
{
    /**
     * Constructor sets preffered path as false.
     */
    public SubEntryEditPart()
    {
        super();
        // Sub-entry nodes do not take part in preferred-path routing.
        setSupportsPreferredPath(false);       
    }


    /** Returns the node's image file name. 
     * @return image path
     * */
    @Override
    protected String getImagePath()
    {
        return "subflowentry.gif";
    }

    /**
     * Adds the property descriptors for the affected properties.
     * @param list of objects describing the property.
     */
    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        super.addPropertyDescriptors(list);
        PropertyDescriptor descriptor = null;
        String propDisplay;

        // Replaces the first inherited descriptor, which is assumed to be the name, with one
        // marked always-incompatible so it cannot be shared in multi-selection edits.
        descriptor = new PropertyDescriptor("Name", propDisplay="Name");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the item");
        list.set(0, descriptor);
    }
    
    /** Returns null, since node does not contribute any input port */
    @Override
    protected IFigure createInputFigure()
    {
        // No input figure means nothing can connect into a sub-entry node.
        return null;
    }
    
    /** Overrides default implementation to disable most of the editpolicies */
    @Override
    protected void createEditPolicies()
    {
        super.createEditPolicies();
        // Installing null removes each inherited policy, so the node cannot be deleted, renamed in
        // place or connected through these roles.
        installEditPolicy(EditPolicy.COMPONENT_ROLE, null);
        installEditPolicy("FlowNodeRole", null);
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, null);
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
    }

}
