/*
 * Presents a web input field as a tree node with a field icon and one editable text Name property.
 * The constructor and edit policies are inherited unchanged from the text-set superclass.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Edit part for a field of the collect data set web fields
 */
public class WebInputFieldEditPart extends TextSetFlowItemTreeEditPart {

	public WebInputFieldEditPart(Object model) {
		super(model);
	}
	
	protected String getImagePath() {
		return "field.gif";
	}
	
	protected void createEditPolicies() {
		super.createEditPolicies();		
	}
	
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		String propDisplay;
		PropertyDescriptor descriptor;

		propDisplay = "Name"; //$NON-NLS-1$ 
		descriptor = new TextPropertyDescriptor("Name", propDisplay); //$NON-NLS-1$
		// Marking the descriptor always incompatible keeps the Name row out of the properties view
		// when several parts are selected at once, so one name is never written to many fields.
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the input field"); //$NON-NLS-1$ 
		list.add(descriptor);					    	
    }
}
