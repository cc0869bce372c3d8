/*
 * Shows a disconnect flow item in the tree with the disconnect.gif icon; all other behaviour comes
 * from RootFlowItemTreeEditPart.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

public class DisconnectEditPart extends RootFlowItemTreeEditPart {

	
	public DisconnectEditPart(Object model) {
		super(model);
	}

	protected String getImagePath() {
		return "disconnect.gif";
	}


}
