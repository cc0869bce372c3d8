package com.jaltatia.sce.callflowitem.ui.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

/**
 * 
 * The edit part for rct:servlet flow items. 
 *
 */
public class MLServletEditPart extends RootFlowItemTreeEditPart {

	public MLServletEditPart(Object model) {
		super(model);
	}

	@Override
	protected String getImagePath() {
		return "vxmlservlet.gif";
	}
	
	/* Overridden to prevent Cut, Copy, Paste or other editing of the Submit children
	 */	
	protected void addChild(EditPart child, int index) {
		// The child must be added by super first so it is set up before its policies are cleared.
		super.addChild(child, index);
		if (child instanceof SubmitEditPart) {
			// Setting these roles to null removes the policies, so the Submit child cannot be
			// deleted, cut, copied, pasted, dragged or take children.
			child.installEditPolicy(EditPolicy.COMPONENT_ROLE, null);
			child.installEditPolicy(EditPolicy.CONTAINER_ROLE, null);
			child.installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, null);
			child.installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, null);
		} 
	}
	
}
