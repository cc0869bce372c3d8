package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemNodeLinkEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * This class allows user to select the name of form that must handle the submit.
 * 
 */

public class SubmitEditPart extends FlowItemTreeEditPart 
{
    private static final String NEXT_FORM = "Submit.NextForm"; //$NON-NLS-1$

	public SubmitEditPart(Object model)
	{
		super(model);		
	}

	@Override
	protected void createEditPolicies()
	{
		super.createEditPolicies();
        // Adds the link policy that handles the CreateItemNodeLinkRequest sent when the next form
        // is chosen.
        installEditPolicy(
            "ItemNodeLinkRole", new FlowItemNodeLinkEditPolicy()); //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) 
	{
        // add the name of the form to go to select from combo
        String propDisplay = "Next Form"; //$NON-NLS-1$
        ComboBoxPropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(
            NEXT_FORM,
            propDisplay, getFlowNodeLabelProvider().getValues());
        descriptor.setLabelProvider(getFlowNodeLabelProvider());
		descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Transmits data to the application and transitions to the form"); //$NON-NLS-1$
		list.add(descriptor);
	}

	@Override
	protected Object getItemPropertyValue(String propId)
	{
        if (propId.equals(NEXT_FORM))
		{
            // The combo shows an index, so the linked node's name is converted to its position in
            // the provider's values.
            return new Integer(getFlowNodeLabelProvider().
                propStringToInt(getLinkedNodeName()));
        }
		return null;
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value)
	{
        if (propId.equals(NEXT_FORM))
		{
            // get name of node from drop down
            String nextFormName = getFlowNodeLabelProvider().propIntToString(((Integer)value).intValue());

            // set edge
            CreateItemNodeLinkRequest req = new CreateItemNodeLinkRequest();
            req.setLinkedFormName(nextFormName);
            performRequest(req);
		}	
	}

	@Override
	protected String getImagePath()
	{
		return "next.gif"; //$NON-NLS-1$
	}
	
	@Override
	public String getText()
	{
		// compose the next form text for display in the tree node
		StringBuffer sb = new StringBuffer();
        String nextFormName = getLinkedNodeName();
		sb.append("Next"). //$NON-NLS-1$
			append(" <"); //$NON-NLS-1$
		sb.append("next form"+"=\""); //$NON-NLS-1$ //$NON-NLS-2$

		// An unlinked submit shows "not set" instead of an empty name.
		if (nextFormName.length() != 0)
			sb.append(nextFormName);
		else
			sb.append("not set"); //$NON-NLS-1$
		sb.append("\">"); //$NON-NLS-1$

		return sb.toString();
	}

}
