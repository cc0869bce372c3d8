/*
 * Pastes flow items from the XML clipboard onto the edit part that is first in the current
 * selection. The action is enabled only when such an edit part exists and the clipboard holds
 * flowitem data. run reads the clipboard document, whose root element records the source project,
 * flow file, package and copy mode. For a cut it checks whether the target can hold the items,
 * then executes the command the target returns for a deep-copy paste request.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.requests.PasteDataRequest;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ui.XMLClipboard;
import com.jaltatia.sce.core.ui.gef.EditorPartSelectionAction;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Action that will allow a user to paste Flow Items onto a target location in
 * the Call Flow.
 */
public class PasteFlowItemsSelectionAction extends EditorPartSelectionAction {
	public PasteFlowItemsSelectionAction(IWorkbenchPart part) {
		super(part);
	}

	@Override
	protected void init() {
		super.init();
		setText("Paste");
		setToolTipText("Paste items from the clipboard into the current flow.");
		// Takes the workbench's standard paste id, so it is registered under the same id as the
		// global Paste command.
		setId(ActionFactory.PASTE.getId());
		ISharedImages sharedImages = PlatformUI.getWorkbench()
				.getSharedImages();
		setImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		setDisabledImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
		// Starts disabled until calculateEnabled finds a target and clipboard data.
		setEnabled(false);
	}

	@Override
	protected boolean calculateEnabled() {
		// Check for paste possible
		if (getPasteTarget() != null) {
			XMLClipboard cb = new XMLClipboard(null);
			return cb.containsData("flowitem");

		}
		return false;
	}

	private EditPart getPasteTarget() {
		ISelection sel = getSelection();
		// Only the first element of a non-empty structured selection counts; anything that is not
		// an EditPart yields no target.
		if (sel != null && !sel.isEmpty() && sel instanceof IStructuredSelection) {
			Object selection = ((IStructuredSelection) getSelection())
					.getFirstElement();

			if (selection instanceof EditPart) {
				return (EditPart) selection;
			}
			return null;
		} else
			return null;
	}

	@Override
	public void run() {
		try {
			XMLClipboard c = new XMLClipboard(null);
			// Check for items in the clipboard
			Document dom = c
					.getData("flowitem");

			// No flowitem data on the clipboard means there is nothing to paste.
			if (dom == null)
				return;

			// Locate the metadata for the copied item
			Element docElem = dom.getDocumentElement();

			// Locate the project of the source and its flow file
			IProject sourceProject = CorePlugin.getWorkspace().getRoot()
					.getProject(docElem.getAttribute("sourceProject"));
			IFile source = CallflowPlugin.getDefault().getCallflowController()
					.getProjectFlowFile(sourceProject,
							docElem.getAttribute("sourceFile"));
			IFile target = getActiveFile();
			String packageName = docElem.getAttribute("sourcePackage");
			// The mode attribute must spell a CopyMode constant exactly, as Enum.valueOf rejects
			// any other text with an IllegalArgumentException.
			CallflowConstants.CopyMode mode = CallflowConstants.CopyMode
					.valueOf(docElem.getAttribute("mode"));

			if (mode.equals(CallflowConstants.CopyMode.CUT)) {
				// A cut deletes the originals, so the user must confirm first when the target
				// refuses some item; answering No pastes nothing.
				if (!shouldCutPaste(docElem, getPasteTarget()))
					return;
			}

			CallflowClipboard.getInstance(CallflowClipboard.ClipData.FLOW_ITEM)
					.notifyPaste(getWorkbenchPart());
			PasteDataRequest request = new PasteDataRequest(source, target,
					mode, packageName, docElem);
			request.setDeepCopy(true); // always paste a deep copy

			// The selection is read again here, so the command comes from whatever edit part is
			// first in it at this moment.
			execute(getPasteTarget().getCommand(request));
		} catch (IOException e) {
			Log.logException(e, "Error",
					"Error pasting copied items.  See error log for more information.",
					CallflowUiPlugin.getPluginId());
		}
	}

	private boolean shouldCutPaste(Element docElem, EditPart pasteTarget) {
		IFlowItem target = (IFlowItem) pasteTarget.getModel();
		// Walks only the root's direct children named FlowItem and loads each class from its class
		// attribute. The first class the target does not accept decides the result through the
		// question dialog, and later items are not checked.
		for (Iterator iterator = new NodeListIterator(docElem.getChildNodes())
				.iterator(); iterator.hasNext();) {
			Node node = (Node) iterator.next();
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getNodeName().equals("FlowItem")) {
				Element child = (Element) node;
				String className = child.getAttribute("class");
				try {
					Class<?> itemClass = Class.forName(className);
					if (!target.acceptChild(itemClass)) {
						// The target must be a GraphicalTreeEditPart here, because its viewer
						// supplies the dialog's parent shell.
						Shell shell = ((GraphicalTreeEditPart) pasteTarget).getViewer().getControl().getShell();
						return MessageDialog
								.openQuestion(shell,"Question",
										"The clipboard contains flow items that cannot be pasted on the selected item."
												+ " Continuing will delete the cut items which may not paste successfully."
												+ "\nDo you want to continue?");
					}
				} catch (ClassNotFoundException e) {
					// ignore and check next item
				}
			}
		}
		// Reached when every loadable FlowItem class is accepted or none could be loaded.
		return true;
	}
}
