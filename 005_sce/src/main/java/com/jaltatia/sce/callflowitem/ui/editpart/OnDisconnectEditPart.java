/*
 * Tree node for an on-disconnect handler that transitions to another form. Choosing the next form
 * builds a CreateItemNodeLinkRequest and performs it on this edit part, next to the link edit
 * policy installed in createEditPolicies. The Submit flag is kept on the OnDisconnect model and
 * shown as a true/false combo. The Submit row is hidden when the item sits directly under AppRoot.
 * When the part is added under a RecordEditPart, an empty Submit property is set to "true".
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.AppRoot;
import com.jaltatia.sce.callflow.internal.flowitem.OnDisconnect;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemNodeLinkEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class OnDisconnectEditPart extends FlowItemTreeEditPart
{
	private static final String PROP_NEXT_FORM = "OnDisconnect.NextForm";
	/**
	 * Index 0 means true and index 1 means false; the getter and setter depend on this order.
	 */
	private static final String [] SUBMIT_DATA={"true","false"};
	
	public OnDisconnectEditPart(Object model)
	{
		super(model);
	}

	
	@Override
	protected void createEditPolicies()
	{
		super.createEditPolicies();

		// handles linking this item to another node
		installEditPolicy("ItemNodeLinkRole", new FlowItemNodeLinkEditPolicy());
	}

	
	/**
	 * With no linked form the text reads On Disconnect <next form="not set">.
	 */
	public String getText(){
		StringBuffer sb = new StringBuffer();
		sb.append("On Disconnect").append(" <");
		sb.append("next form=\"");
		if (getLinkedNodeName().length() != 0) {
			sb.append(getLinkedNodeName());
		} else {
			sb.append("not set");
		}
		sb.append("\">");
		return sb.toString();
	}
	
	@Override
	protected String getImagePath()
	{
		return "ondisconnect.gif";
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
	{
		PropertyDescriptor descriptor = null;


		String propDisplay = "Next";
		// The choices are the node names from the flow node label provider, and the same provider
		// maps the selection back to a name.
		descriptor = new ComboBoxPropertyDescriptor(PROP_NEXT_FORM, propDisplay,getFlowNodeLabelProvider().getValues());
		descriptor.setLabelProvider(getFlowNodeLabelProvider());
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the on disconnect handler");
		list.add(descriptor);
		
		
		// Handlers attached directly to the application root get no Submit row.
		if(!(getFlowItem().getParent() instanceof AppRoot)) {
			propDisplay = "Submit";
			descriptor=new ComboBoxPropertyDescriptor("Submit",propDisplay,SUBMIT_DATA);
			descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("Submit",SUBMIT_DATA));
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("When true, data from the current page (recorded audio, variables, etc.) is submitted to the next node for post-hangup processing.");
			list.add(descriptor);
		}
	}

	@Override
	protected Object getItemPropertyValue(String id)
	{
		OnDisconnect  disc=(OnDisconnect)getModel(); 
		if (id.equals(PROP_NEXT_FORM)) {
			 // Turns the linked node's name into its index in the combo choices.
			 return new Integer(getFlowNodeLabelProvider().propStringToInt(getLinkedNodeName()));
		}
		if (id.equals("Submit")) {
			 // Maps the model flag to a combo index: true gives 0 and false gives 1.
			 return new Integer(disc.getIsSubmit()?0:1);
		}
		return null;
	}

	@Override
	protected void setItemPropertyValue(String id, Object value)
	{	
		OnDisconnect disc=(OnDisconnect)getModel();
		if (id.equals(PROP_NEXT_FORM)) {
			// Converts the chosen index back to a form name and performs a link request instead of
			// writing the model directly.
			String nextFormName = getFlowNodeLabelProvider().propIntToString(((Integer)value).intValue());
			CreateItemNodeLinkRequest req=new CreateItemNodeLinkRequest();
			req.setLinkedFormName(nextFormName);
			performRequest(req);
		}
		else if(id.equals("Submit")) {
			// Index 0 stores true and any other index stores false.
			disc.setIsSubmit(((Integer)value).intValue()==0);
		}
	}

	@Override
	public void addNotify(){
		super.addNotify();
		// Fills in Submit only when it is empty, so a stored "false" is kept each time the part is
		// attached.
		if(getParent() instanceof RecordEditPart) {
			IFlowItem model=(IFlowItem)getModel();
			if(model.getProperty("Submit").length()==0) {
				model.setProperty("Submit",String.valueOf(true));
			}
		}
	}
	
}
