/*
 * Opens the file behind a selected web service operation item. Unlike the language-aware actions,
 * it extends the plain open action, so one fixed folder serves every project language. It supplies
 * the web service operation extension list, and a non-empty item name sets the label, tooltip and
 * icon.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.WebServiceOperationEditPart;
import com.jaltatia.sce.core.SCE;

import java.io.File;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Specializes {@link OpenEditorAction} to open the appropriate WS Operation
 * editor.
 */
public class OpenWSOperationEditor extends OpenEditorAction {
	public OpenWSOperationEditor(IWorkbenchPart part) {
		super(part);
		setId("openFlowItemWSOperationExternalEditor");
	}

	/**
	 * The edit part is ignored, so every operation resolves inside the one
	 * connectivity/wsoperations folder.
	 */
	protected StringBuffer getPathToFile(FlowItemTreeEditPart editPart) {
		StringBuffer path = new StringBuffer("connectivity");
		path.append(File.separatorChar);
		path.append("wsoperations");
		return path;
	}

	protected boolean isSupportedType(FlowItemTreeEditPart editPart) {
		return editPart instanceof WebServiceOperationEditPart;
	}

	protected String[] getExtensions(FlowItemTreeEditPart editPart) {
		return SCE.WEBSERVICEOP_EXTENSIONS;
	}

	protected boolean selectionChanged(FlowItemTreeEditPart editPart) {
		String itemName = getItemName(editPart);
		if (itemName.length() != 0) {
			setText(new StringBuilder("Edit Web Service Operation: ").append(
					itemName).toString());
			setToolTipText(new StringBuilder(
					"Open the Web Service Operation Designer to edit operation \"")
					.append(itemName).append("\"").toString());
			setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin
					.getDefault(), "wsop.gif"));
			setHoverImageDescriptor(getImageDescriptor());

			return true;
		}
		// An empty item name sets nothing and returns false.
		return false;
	}
}
