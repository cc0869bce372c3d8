/*
 * Edits a GoTo flow item that sends the call to another form. One combo property picks the target
 * form, using the flow-node label provider both to list the choices and to convert between form
 * names and indexes. When the item's parent is not a Link, it also offers a name and a threshold,
 * given either as a constant or as a variable and field. Choosing a form does not write a
 * property; it sends a CreateItemNodeLinkRequest through performRequest. The tree label is built
 * from the linked node name and the threshold.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.internal.flowitem.Link;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemNodeLinkEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class GoToEditPart extends FlowItemTreeEditPart {

	/** Property id of next form name property */
	private final static String PROP_NEXT_FORM = "GoTo.NextForm";

	/**
	 * Constructor
	 */
	public GoToEditPart(Object p_model) {
		super(p_model);
	}

	/**
	 * Define available EditPolicies for this EditPart
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		// Calling super first keeps the base policies, and this one is added under the
		// "ItemNodeLinkRole" role.
		installEditPolicy("ItemNodeLinkRole", new FlowItemNodeLinkEditPolicy());
	}

	protected String getImagePath() {
		return "goto.gif";
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> p_list) {

		String propDisplay = "Goto Form";
		// The choices come from the same provider that the getter and setter use to convert
		// indexes to and from names, so the two stay aligned.
		PropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(PROP_NEXT_FORM, propDisplay, getFlowNodeLabelProvider().getValues());

		descriptor.setLabelProvider(getFlowNodeLabelProvider());
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the next form to go to if the Event handler is activated");

		p_list.add(descriptor);
				
		// Items under a Link get only the target-form property, with no name or threshold.
		if (!(getFlowItem().getParent() instanceof Link))
		{
			addTextPropertyDescriptor(p_list, "Name", "Name", "The display name for this item.");
			addVariablePropertyDescriptors(p_list,
					new PropDescData("threshold.var", "Threshold Variable", "The name of the variable that contains the threshold value."),
					new PropDescData("threshold.field", "Threshold Variable Field", "The name of the variable field that contains the threshold value if the variable is a complex variable."),
					new PropDescData("ActivateIteration", "Threshold", "The number of times to handle the event regularily before transitioning to the next form.  Zero (0) is default which is always enabled."),
					false);
		}
	}

	/**
	 * Gets the property value from the data model.
	 * 
	 * @param p_id	id of property.
	 * @return property value.
	 */	
	protected Object getItemPropertyValue(String p_id) {
		if (p_id.equals(PROP_NEXT_FORM))
		{
			// Turns the linked node's name into the combo index that is shown as selected.
			return new Integer(getFlowNodeLabelProvider().propStringToInt(getLinkedNodeName()));
		}
		else 
			return super.getItemPropertyValue(p_id);		
	}

	/**
	 * Sets the property value in the data model.
	 * 
	 * @param p_id id of property.
	 * @param p_value property value.
	 */
	protected void setItemPropertyValue(String p_id, Object p_value) {
		
		if (p_id.equals(PROP_NEXT_FORM))
		{
			// Converts the chosen combo index back to a form name.
			String nextFormName = getFlowNodeLabelProvider().propIntToString(((Integer)p_value).intValue());

			CreateItemNodeLinkRequest req = new CreateItemNodeLinkRequest();
			req.setLinkedFormName(nextFormName);

			// Performed as a request on this edit part rather than written to the model directly.
			performRequest(req);
		} else if(p_id.equals("ActivateIteration")) {
			try
			{
				// The parse only checks the text; the original string is what gets stored. Input
				// such as "abc" or "" throws, so the error dialog opens and the property is left
				// unchanged.
				Integer.parseInt((String)p_value);
				
				super.setItemPropertyValue(p_id, p_value);
			} catch(NumberFormatException ex) {
				MessageDialog.openError(getViewer().getControl().getShell(), 
						"Illegal value", "The threshold value must ben an integer greater than or equal to zero.");
			}
		}
		else{
			super.setItemPropertyValue(p_id, p_value);
		}
	}

	/**
	 * Get the text representing the flow item.
	 * 
	 * @return the text representing the flow item
	 */
	public String getText() {
		
		StringBuilder sb = new StringBuilder();
		GoTo item = (GoTo) getFlowItem();
		sb.append("Goto <");
		sb.append("form=\"");
		// An empty linked name is shown as "not set".
		if (getLinkedNodeName().length() != 0)
		{
			sb.append(getLinkedNodeName());
		}
		else
		{
			sb.append("not set");
		}		
		
		if (!(item.getParent() instanceof Link))
		{
			sb.append("\", threshold=\"");
			// With neither a constant nor a variable set, the threshold is shown as 0, for example
			// Goto <form="not set", threshold="0">.
			if( item.getProperty("ActivateIteration").length() == 0 && item.getProperty("threshold.var").length() == 0) 
				sb.append(0);
			else
				appendVarOrConstantToLabel(sb, "ActivateIteration", "threshold.var", "threshold.field");
		}
		// Closes whichever quote is open, so an item under a Link reads Goto <form="X">.
		sb.append("\">");
		return sb.toString();		
	}
}
