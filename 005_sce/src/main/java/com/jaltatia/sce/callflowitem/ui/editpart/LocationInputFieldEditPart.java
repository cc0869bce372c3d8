/*
 * Shows a location-type input field as a tree node. The label is built from the model's name. The
 * property descriptors add a textset pair for the label to the inherited set, and the icon path
 * names a PNG.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.LocationInputField;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * 
 * The edit part for rct:input flow items with the type "location". 
 *
 */
public class LocationInputFieldEditPart extends WebInputFieldImplicitVariableEditPart {

	public LocationInputFieldEditPart(Object item) {
		super(item);
	}

	public String getText() {
		StringBuffer sb = new StringBuffer("Location Input <name=\"");
		LocationInputField item = (LocationInputField) getModel();
		// An empty name gives Location Input <name="not set"> instead of empty quotes, while a
		// name of city gives Location Input <name="city">.
		if (item.getName().length() != 0) {
			sb.append(item.getName());
		} else {
			sb.append("not set");
		}
		sb.append("\">");
		return sb.toString();
	}
	
	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		// The inherited descriptors are added to the list first, and the textset entries follow
		// them.
		super.addPropertyDescriptors(list);
		
		addTextsetPropertyDescriptors(list,
				new FlowItemTreeEditPart.PropDescData("textset", "Textset for Label", "The name of the textset for the Label"),
				new FlowItemTreeEditPart.PropDescData("textsettext", "Text in textset", "The name of the text in the textset for the Label"));
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
	 */
	protected String getImagePath() {
		return "location.png";
	}
}
