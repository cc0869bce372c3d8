package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editpolicies.IfElseFlowItemEditPolicy;
import com.jaltatia.sce.callflowitem.ui.figure.FlowItemNodeDecoratingImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The class <code>FormEditPart</code> is the EditPart for the Form flow item.
 *
 */
public class FormEditPart extends RootFlowItemTreeEditPart {

	/**
	 * The form constructor.
	 * @param model The form model.
	 */
	public FormEditPart(Object model) {
		super(model);
	}

	/**
	 * Returns form's description image path.
	 */
	protected String getImagePath() {
		return "form.gif";
	}

	@Override
	protected Image getImage() {
		// The icon comes from the root flow node's "FlowNodeEditPart.WidgetIcon" property, and an
		// empty value falls back to "form.gif".
		IAppFlowNode node = getFlowItem().getRoot().getFlowNode();
		String imgPath = node.getProperty("FlowNodeEditPart.WidgetIcon");
		if (imgPath.length() == 0) {
			imgPath = getImagePath();
		}
		ImageDescriptor imgDesc = new FlowItemNodeDecoratingImageDescriptor(
		CallflowUiPlugin.getDefault().getBundle(), imgPath, 0);
		// A new Image is created on every call.
		return imgDesc.createImage();
	}
	/**
	 * Creates a IfElseFlowItemEditPolicy editing policy.
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		// Installed after the superclass policies, so it replaces any "TreeContainerEditPolicy"
		// the superclass registered.
		installEditPolicy("TreeContainerEditPolicy", new IfElseFlowItemEditPolicy());
	}
	
}
