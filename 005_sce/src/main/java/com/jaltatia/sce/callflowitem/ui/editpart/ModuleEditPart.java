/*
 * Shows a module flow item in the call flow tree and makes its Submit children read-only. The icon
 * comes from the module registered under the flow node's ModuleTypeID. Both image methods go
 * through one descriptor builder: the tree image is undecorated, while the editor image carries
 * the item's marker decorations. When no module descriptor matches that id, the error icon path
 * from getImagePath is used with no base image.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Submit;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.figure.FlowItemNodeDecoratingImageDescriptor;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * The edit part for rct:module flow items. 
 *
 */
public class ModuleEditPart extends RootFlowItemTreeEditPart {

	public ModuleEditPart(Object model) {
		super(model);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
	 */
	protected String getImagePath() {
		return "flowerror.gif";
	}
	
	/* Overridden to prevent Cut, Copy, Paste or other editing of the Submit children
	 */	
	protected void addChild(EditPart child, int index) {
		super.addChild(child, index);
		// The test is on the child's model rather than its edit part class. Installing null for
		// each role removes whatever policy the child set up for it, so those requests find no
		// policy in that role.
		if (child.getModel() instanceof Submit) {
			child.installEditPolicy(EditPolicy.COMPONENT_ROLE, null);
			child.installEditPolicy(EditPolicy.CONTAINER_ROLE, null);
			child.installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, null);
			child.installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, null);
		} 
	}

	
	protected Image getImage() {
		return getModuleImageDescriptor(false).createImage();
	}

	protected ImageDescriptor getFlowItemEditorImageDescriptor() {
		return getModuleImageDescriptor(true);
	}

	/**
	 * For a known module the path becomes module_ plus its id, for example module_abc, and the
	 * module's small icon becomes the base image. Otherwise getImagePath is used.
	 */
	private ImageDescriptor getModuleImageDescriptor(boolean decorate) {
		ImageDescriptor baseImgDescriptor = null;
		String imgPath = getImagePath();
		IModuleManager moduleMgr = CorePlugin.getDefault().getModuleManager();
		String moduleId = (((IRootFlowItem) getFlowItem()).getFlowNode()).getProperty("ModuleTypeID");
		IModuleDescriptor modDesc = moduleMgr.getModuleDescriptor(moduleId);
		if (modDesc != null) {
			baseImgDescriptor = moduleMgr.getModuleIconSmall(modDesc);
			imgPath = "module_" + modDesc.getModuleId();
		}

		// Markers are applied only when decorate is true; a mask of 0 leaves the image
		// undecorated.
		final int markerMask = (decorate) ?  getImageDecorationMarkerMask() : 0;
		return new FlowItemNodeDecoratingImageDescriptor(CallflowUiPlugin.getDefault().getBundle(), imgPath, markerMask, baseImgDescriptor);
	}

}
