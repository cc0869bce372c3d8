package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The edit part for missing or invalid flow items. 
 */
public class MissingFlowItemEditPart extends FlowItemTreeEditPart {
	/**
	 * Creates a new missing flow item edit part for a model object
	 * @param model The model to attach
	 */
	public MissingFlowItemEditPart(Object model) {
		super(model);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
	 */
	protected String getImagePath() {
		return "missingItem.gif";
	}


	/**
	 * Left empty so that no properties are offered for an invalid item.
	 */
	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {}


	public String getText() {
		return "*********   <INVALID CALL FLOW ITEM>   **********";
	}
}
