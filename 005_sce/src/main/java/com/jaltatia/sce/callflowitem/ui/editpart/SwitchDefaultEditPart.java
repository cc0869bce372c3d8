/*
 * Tree edit part for the default branch of a switch. It hosts child items through the if/else
 * container policy, shows the fixed label "Default", has no properties and refuses breakpoints.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class SwitchDefaultEditPart extends FlowItemTreeEditPart
{
    public SwitchDefaultEditPart(Object model)
    {
        super(model);
    }

    @Override
    protected String getImagePath()
    {
    	return "default.png"; //$NON-NLS-1$
    }
    
    @Override
    protected void createEditPolicies()
    {
        super.createEditPolicies();

        installEditPolicy(
            "TreeContainerEditPolicy", new IfElseFlowItemEditPolicy()); //$NON-NLS-1$
    }

    /**
     * No descriptors are added, so the property sheet has nothing to edit for this item.
     */
    @SuppressWarnings("unchecked")
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
    }
    
    @Override    
    public String getText()
    {
        return "Default";
    }   
    
    @Override
    public boolean supportsBreakPoints()
    {
        // Breakpoints are refused on this branch marker.
        return false;
    }
}
