package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.SetWebError;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * This class handles the items fields for set web error item in the property sheet
 * 
 */

public class SetWebErrorEditPart extends TextSetFlowItemTreeEditPart
{
    public SetWebErrorEditPart(Object model)
    {
            super(model);
    }

    @Override
    protected String getImagePath()
    {
        return "error.png"; //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        // Property id "errormessge" is spelled this way consistently in this class and must match
        // the stored property key.
        addTextPropertyDescriptor(list,
        		                  "Name", //$NON-NLS-1$
        		                  "Error Name", //$NON-NLS-1$
        		                  "The name of the message"); //$NON-NLS-1$
        addTextPropertyDescriptor(list,
				                  "errormessge", //$NON-NLS-1$
                                  "Error Message", //$NON-NLS-1$
                                  "The message"); //$NON-NLS-1$
        addTextsetPropertyDescriptors(list,
        		                      new FlowItemTreeEditPart.PropDescData("textset", //$NON-NLS-1$
        		                  		                  "Text Set", //$NON-NLS-1$
        		                      "The name of the textset for the message"), //$NON-NLS-1$
        		                      new FlowItemTreeEditPart.PropDescData("textsettext", //$NON-NLS-1$
        		                      "Localized Message (Textset ID)", //$NON-NLS-1$
                    		          "The name of the text in the textset for the message")); //$NON-NLS-1$
    }
    
    @Override
    protected Object getItemPropertyValue(String propId)
    {
    	SetWebError setWebError = (SetWebError)getModel();
    	// The plain error message is read from the model directly; all other ids go to the textset
    	// handling in the superclass.
    	if (propId.equals("errormessge")) //$NON-NLS-1$
    	{
    		return setWebError.getErrorMessage();
    	}
    	return super.getItemPropertyValue(propId);
    }
    
    @Override
    protected void setItemPropertyValue(String propId, Object value)
    {
    	SetWebError setWebError = (SetWebError)getModel();
    	/*
    	 *  The error message property and the textset text property
    	 *  are linked to form a simulated OneOf
    	 */
    	if (propId.equals("errormessge")) //$NON-NLS-1$
    	{
    		// Setting the plain message clears the textset text and vice versa, so at most one of
    		// them is non-empty at a time.
    		setWebError.setProperty("textsettext", ""); //$NON-NLS-1$ //$NON-NLS-2$
    		setWebError.setProperty(propId, (String)value);
    		return;
    	}
    	if (propId.equals("textsettext")) //$NON-NLS-1$
    	{
    		setWebError.setProperty("errormessge", ""); //$NON-NLS-1$ //$NON-NLS-2$
    		super.setItemPropertyValue(propId, value);
    		return;
    	}
    	super.setItemPropertyValue(propId, value);
    }
    
    @Override    
    public String getText()
    {
    	SetWebError setWebError = (SetWebError)getModel();
    	
    	// compose name based on information
    	StringBuffer sb = null;
    	
    	//Appending the appropriate message according to the said error property.
    	if (setWebError.getErrorMessage().length() > 0)
    	{
    		sb = new StringBuffer("Set Web Error"); //$NON-NLS-1$
    		sb.append(" <").append("name").append("=\""). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    		 append(setWebError.getErrorName()).append("\", \""). //$NON-NLS-1$
    		 append(setWebError.getErrorMessage()).append("\">"); //$NON-NLS-1$
    	}
    	else
    	if (setWebError.getLocalizedErrorMessage().length() > 0)
    	{
    		sb = new StringBuffer("Set Web Error"); //$NON-NLS-1$
    		sb.append(" <").append("name").append("=\"").append(setWebError.getErrorName()). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                append("\", ").append("Label ID").append("=\""). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                append(setWebError.getLocalizedErrorMessage()).append("\">"); //$NON-NLS-1$
    	}
    	else
    	{
    		sb = new StringBuffer("Clear Web Error Last Set"); //$NON-NLS-1$
    	}
    	
        return sb.toString();
    }	
}
