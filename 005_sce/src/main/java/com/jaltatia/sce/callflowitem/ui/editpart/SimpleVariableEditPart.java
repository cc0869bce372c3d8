package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.LocalVariables;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.LocalReference;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class handles the items fields for Simple variable item in the property sheet
 * 
 */

public class SimpleVariableEditPart extends FlowItemTreeEditPart 
{
	private static final String DEFAULT_NAME_PREFIX = "newvar"; //$NON-NLS-1$

	public SimpleVariableEditPart(Object model)
	{
		super(model);		
	}

	@Override
	protected String getImagePath()
	{
		return "variables.gif"; //$NON-NLS-1$
	}
	
    @Override
	public boolean supportsBreakPoints()
	{
		return false;
	}

	@SuppressWarnings("unchecked")
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) 
	{
		// add a simple variable name description
		TextPropertyDescriptor descriptor = new TextPropertyDescriptor(
			"Name", "Name"); 
		// Both descriptors are always incompatible, so they are hidden when several items are
		// selected together.
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Simple Variable Name"); 
		list.add(descriptor);

		// add a default value description
		descriptor = new TextPropertyDescriptor(
			"value", "Value"); 
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("Simple Variable Default Value"); 
		list.add(descriptor);
	}
	
    @Override
	protected Object getItemPropertyValue(String propId)
	{
		// get flow item object (IFlowItem)
		IFlowItem model = (IFlowItem)getModel();
		return model.getProperty(propId);
	}
	
    @Override
	protected void setItemPropertyValue(String propId, Object value)
	{
		String strValue = (String)value;
		if (propId.equals("Name"))
		{
			StringBuffer sb = new StringBuffer();
			// The name is checked first for format, then for uniqueness among the parent's
			// variables; on either failure an error dialog is shown and the model is left
			// unchanged.
			if(!LanguageAndNaming.isValidCoreResourceName(strValue, sb))
			{
				MessageDialog.openError(
					getViewer().getControl().getShell(), 
					"Illegal Name", 
					sb.toString());
				return;
			}

				
			// the value is a name of a variable so check that it does not allready exists
			LocalVariables localVariables = 
				(LocalVariables)(((IFlowItem)getModel()).getParent());

			if( localVariables.variableExists( strValue))
			{
				MessageDialog.openError(
					getViewer().getControl().getShell(), 
					"Illegal Name", 
					"Variable named" + " '" 
						+ strValue + "' "
						+ "already exists" ); 
				return;
			}				
		}
		
		// set new value or name
		IFlowItem model = (IFlowItem)getModel();
		// The value property is stored without validation.
		model.setProperty(propId, (String)value);
	}
		
    @Override
    public String getText()
    {
        IFlowItem model = (IFlowItem)getModel();
    	return model.getProperty("Name");
    }
    
    @Override
    public void addNotify()
    {
    	super.addNotify();
    	
    	// If this is a new element then give it a unique name of its class
    	IFlowItem flowItem = getFlowItem();
    	// An empty name marks a newly added variable; it gets a unique "newvar"-prefixed name, and
    	// the label is refreshed to show it.
    	if (flowItem.getProperty("Name").length() == 0)
    	{
    		flowItem.setProperty(
				"Name",
				getUniqueItemName(DEFAULT_NAME_PREFIX));
			refreshVisuals();
    	}
    }
    
    @Override
	public Object getAdapter(Class clazz)
	{
		if (clazz.equals(LocalReference.class))
		{
			// Exposes the variable by its current display name for local-reference lookups.
			return new LocalReference(getText(), "localvariableid");
		}
    	return super.getAdapter(clazz);
	}
}
