/*
 * Tree node for an on-session-timeout handler that transitions to another form. A next-form choice
 * becomes a CreateItemNodeLinkRequest performed on this part, which carries the link edit policy
 * added in createEditPolicies. The Submit flag lives on the OnSessionTimeout model and is edited
 * as a true/false combo. The Submit row is hidden for handlers directly under AppRoot. Under a
 * RecordEditPart, an empty Submit property defaults to "true" when the part is added.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.AppRoot;
import com.jaltatia.sce.callflow.internal.flowitem.OnSessionTimeout;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemNodeLinkEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.CreateItemNodeLinkRequest;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class OnSessionTimeoutEditPart extends FlowItemTreeEditPart
{
	private static final String PROP_NEXT_FORM = "OnSessionTimeout.NextForm";
	/**
	 * Combo order fixes the mapping: index 0 is true and index 1 is false.
	 */
	private static final String [] SUBMIT_DATA={"true","false"};
	
	public OnSessionTimeoutEditPart(Object model)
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

	@Override
	public String getText(){
		StringBuffer sb = new StringBuffer();
		// Without a linked form the label ends with next form="not set".
		sb.append("On Session Timout").append(" <");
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
		return "onsessiontimeout.png";
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
	{
		PropertyDescriptor descriptor = null;

		String propDisplay = "Next";
		// Form choices and their labels both come from the flow node label provider, keeping index
		// and name in step.
		descriptor = new ComboBoxPropertyDescriptor(PROP_NEXT_FORM, propDisplay,getFlowNodeLabelProvider().getValues());
		descriptor.setLabelProvider(getFlowNodeLabelProvider());
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the on session timeout handler");
		list.add(descriptor);
		
		
		// A timeout handler placed directly on the application root shows no Submit row.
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
		OnSessionTimeout  disc=(OnSessionTimeout)getModel();
		if (id.equals(PROP_NEXT_FORM)) {
			 // The linked node name is looked up to give the combo's selected index.
			 return new Integer(getFlowNodeLabelProvider().propStringToInt(getLinkedNodeName()));
		}
		if (id.equals("Submit")) {
			 // A true flag is shown as index 0 and a false flag as index 1.
			 return new Integer(disc.getIsSubmit()?0:1);
		}
		return null;
	}

	@Override
	protected void setItemPropertyValue(String id, Object value)
	{
		OnSessionTimeout disc=(OnSessionTimeout)getModel();
		if (id.equals(PROP_NEXT_FORM)) {
			// The selected index becomes a form name that is sent as a link request rather than
			// stored as a plain property.
			String nextFormName = getFlowNodeLabelProvider().propIntToString(((Integer)value).intValue());
			CreateItemNodeLinkRequest req=new CreateItemNodeLinkRequest();
			req.setLinkedFormName(nextFormName);
			performRequest(req);
		} else if(id.equals("Submit")) {
			// Only index 0 sets the flag to true.
			disc.setIsSubmit(((Integer)value).intValue()==0);
		}
	}
	
	@Override
	public void addNotify(){
		super.addNotify();
		// An existing Submit value is left as is; only an empty one becomes "true" when the parent
		// is a record edit part.
		if(getParent() instanceof RecordEditPart) {
			IFlowItem model=(IFlowItem)getModel();
			if(model.getProperty("Submit").length()==0) {
				model.setProperty("Submit",String.valueOf(true));
			}
		}
	}

}
