package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemNodeLinkEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * FlowItem EditPart for editing a transition to the next form.
 *
 */
public class NextEditPart extends FlowItemTreeEditPart
{
	/**
	 * Property id for the combo; the link itself is stored through CreateItemNodeLinkRequest, not
	 * as an item property.
	 */
	private static final String NEXT_FORM = "Next.NextForm";

	public NextEditPart(Object model) 
	{
		super(model);
	}

	/**
	 * Specifies the edit policies for this edit part.
	 * Edit policies  help you separate out the behaviour of an edit part.
	 */
	@Override
	protected void createEditPolicies()
	{
		super.createEditPolicies();

		// handles linking this item to another node
		installEditPolicy("ItemNodeLinkRole", new FlowItemNodeLinkEditPolicy());
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) 
	{
		// Create an item descriptor for this edit part.
		// The ID is used to identify this property and Display Name is shown in the Property
		// sheet when the user selects this edit part.
		String propDisplay = "Next Form";
		// Combo entries and index mapping both come from the same flow-node label provider, so
		// indexes stay consistent.
		PropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(NEXT_FORM, propDisplay, getFlowNodeLabelProvider().getValues());
		descriptor.setLabelProvider(getFlowNodeLabelProvider());
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Transitions to the next form");
		list.add(descriptor);

		// item name
		propDisplay = "Name";
		descriptor = new TextPropertyDescriptor("Name", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The display name for this item.");
		list.add(descriptor);

	}

	/**
	 * Called to obtain the value of a particular property specified by an ID.
	 * id - the ID of the property whose value is required
	 *
	 * return an Object that represents the value of the property A null value is valid, and
	 * 			 is the default value for this property
	 */
	protected Object getItemPropertyValue(String propertyId) 
	{
		if (propertyId.equals(NEXT_FORM)) 
			return new Integer(getFlowNodeLabelProvider().propStringToInt(getLinkedNodeName()));
		if (propertyId.equals("Name"))
			return getFlowItem().getProperty("Name");

		return null;	
	}

	/**
	 * This method is called when the user selects a value from a property descriptor
	 * in the property sheet. This method updates the model to match the current state
	 * of the editor and a property sheet.
	 *
	 * propertyId - the ID of the property to set
	 * value - the new value to set to the property
	 */
	protected void setItemPropertyValue(String propertyId, Object value)
	{
		if (propertyId.equals(NEXT_FORM))
		{
			// The chosen index is turned back into a form name, and the link is changed through a
			// request instead of setting a property.
			String nextFormName = getFlowNodeLabelProvider().propIntToString(((Integer)value).intValue());			
			CreateItemNodeLinkRequest req=new CreateItemNodeLinkRequest();
			req.setLinkedFormName(nextFormName);
			performRequest(req);

		} else if (propertyId.equals("Name")) {
			getFlowItem().setProperty("Name", (String)value);
		}
	}

	@Override
	protected String getImagePath()
	{
		return "next.gif";
	}

	@Override
	public String getText()
	{
		StringBuffer sb = new StringBuffer();
		String nextFormName = getLinkedNodeName();
		String itemName=getFlowItem().getProperty("Name");

		sb.append("Next").append(" <");
		// The name part is left out when empty, e.g. Next <next form="not set">.
		if(itemName.length()!=0) {
			sb.append("name=\"");
			sb.append(itemName);
			sb.append("\" ");
		}
		sb.append("next form=\"");
		if (nextFormName.length() != 0) {
			sb.append(nextFormName);
		} else {
			sb.append("not set");
		}
		sb.append("\">");
		return sb.toString();
	}
}
