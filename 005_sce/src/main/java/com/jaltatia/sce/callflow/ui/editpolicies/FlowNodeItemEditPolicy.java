package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.config.ReservedNodeNames;
import com.jaltatia.sce.callflow.ui.editor.AbstractFlowEditPart;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * EditPolicy for all Call Flow Node elements. Common features include 
 * the ability to perform the "Open" operation to open the 
 * corresponding Element Editor for the IElement, a name
 * verification method, and a confirmation before renaming nodes
 * that no longer carry their default name and that may 
 * have Java source.
 */
public class FlowNodeItemEditPolicy extends FlowNodeEditPolicy {

	protected final static Logger LOGGER =
			Logger.getLogger(FlowNodeItemEditPolicy.class);

	/**
	 * When true, a name that is legal but not a recommended Java identifier prompts the user to
	 * confirm; when false, only outright errors block the rename. Being static, it applies to
	 * every instance at once.
	 */
	public static boolean warnOnJavaNameRecommendation = false;

	/**
	 * When false, "open" requests are neither understood nor turned into commands, so
	 * double-clicking the node does nothing.
	 */
	private boolean nodeCanOpen;

	/**
	 * Create a new instance of FlowNodeItemEditPolicy where open requests 
	 * are processed by default.
	 */
	public FlowNodeItemEditPolicy() {
		this(true);
	}

	/**
	 * Create a new instance of FlowNodeItemEditPolicy
	 */
	public FlowNodeItemEditPolicy(boolean nodeCanOpen) {
		this.nodeCanOpen = nodeCanOpen;
	}

	/**
	 * Expose the messages this EditPolicy knows how to handle.  
	 */
	@Override
	public boolean understandsRequest(Request req) {
		// Answering nodeCanOpen here, not true, keeps GEF from routing "open" to a policy that
		// would then fall through to the superclass.
		if (req.getType().equals("open")) {
			return nodeCanOpen;
		}

		return super.understandsRequest(req);
	}

	/**
	 * Return a Command for the "Open" operation.  To successfully open a request,
	 * the model element associated with this EditPart must have a nonnull 
	 * NodeDetails.  If the NodeDetails is null, a default 
	 * NodeDetails is created as dictated by the FlowNodeItemMap.
	 * 
	 * @param request The request in question.  
	 * @return Command to perform this Request, otherwise the Command of the
	 *         superclass.
	 */
	@Override
	public Command getCommand(Request request) {
		if (nodeCanOpen && request.getType().equals("open")) {
			return createOpenCommand(request);
		}

		return super.getCommand(request);
	}

	/**
	 * Create a Command to open the Element Editor.  Create a new 
	 * IRootFlowItem and open the Editor if there is no FlowItem already associated
	 * with the model side of Call Flow Node and if it is known how to create a default
	 * implementation of that FlowItem through the FlowNodeItemMap.
	 * 
	 * "Opening" an Element Editor results in a new Element Editor Page being added
	 * to the Multi-Page Editor.
	 * 
	 * @return Command if the Edit Policy is able to operate on the associated 
	 *         EditPart, UnexecutableCommand if the operation should 
	 *         not be performed.
	 */
	private Command createOpenCommand(Request request) {
		final IAppFlowNode flowNode = (IAppFlowNode) getHost().getModel();
		// Node details are created lazily on first open; a node already holding details keeps them
		// untouched.
		if (flowNode.getNodeDetails() == null) {
			FlowNodeItemMap mapping = FlowNodeItemMap.getInstance();
			String itemClass = mapping.getItemClassName(flowNode.getClass().getName());
			if (itemClass == null) {
				// The assertion only fires with assertions enabled; otherwise the user sees the
				// dialog and the open is refused.
				Assert.isTrue(false, "The editpart for " +
				    flowNode.getClass().getName() +
					" should not have the FlowNodeItemEditPolicy installed");
				MessageDialog.openInformation(getShell(), "Flow Editor", 
				    "This item is not editable in the Flow Item Editor");	
				return UnexecutableCommand.INSTANCE;
			}
			try {
				// Creation failures of any kind are logged and turn into an unexecutable command
				// instead of propagating into the editor.
				IRootFlowItem rootFlowItem =
					(IRootFlowItem) CallflowPlugin.getDefault().newInstance(itemClass, null, null);
				
				flowNode.setNodeDetails(rootFlowItem);
			} catch (Exception e) {
				Log.logException(e, "Flow Editor",
				    "This item is not editable in the Flow Item Editor",
				    CallflowUiPlugin.getPluginId());
				return UnexecutableCommand.INSTANCE;
			}
		}

		// The node details set above stay in place even if this command is never executed or the
		// editor is absent.
		return new Command("Open flow item") {

			@Override
			public boolean canUndo() {
				// Opening an editor page is a view action, so it is kept off the undo stack.
				return false;
			}

			@Override
			public void execute() {
				try {
					CallFlowEditor flowEditor = getCallflowEditor();
					if (flowEditor != null) {
						flowEditor.openFlowItemEditorPage(flowNode, true);
						// Deselect the node so that it does not stay selected
						// once its editor page is open.
						getHost().setSelected(EditPart.SELECTED_NONE);
						
						// Clear the viewer selection as well.
						getHost().getViewer().setSelection(new StructuredSelection());
					}
				} catch (Exception e) {
					// Checked failures are wrapped so they surface through the command stack
					// rather than being lost.
					throw new RuntimeException(e);
				}
			}
		};
	}

	protected Shell getShell() {
		return CorePlugin.getStandardDisplay().getActiveShell();
	}

	/**
	 * Generate a Command for a RenameRequest.
	 * 
	 * 1. Check that the new name entered by the user is not empty, is a valid 
	 *    Java element name, is not reserved and does not conflict with another 
	 *    node in the Application.
	 * 2. If this node has already been named by the user (the old name was 
	 *    not the default node name), verify the retype of the new name by 
	 *    asking the user if he wished to rename the node.
	 * 3. Rename the node, its Element Editor tab and the associated Java resource.
	 * 
	 * Reference: RenameCommand.java
	 */
	@Override
	public Command createRenameCommand(RenameRequest request) {
		final Shell shell = getShell();
		final AbstractFlowEditPart nodeEditPart = (AbstractFlowEditPart) getHost();
		final IAppFlowNode flowNode = (IAppFlowNode) nodeEditPart.getModel();
		Command command = null;

		// Each validation step below shows its own error dialog and returns an unexecutable
		// command at the first failure, so later checks never run.
		if (request.getNewName().length() == 0) {
			MessageDialog.openError(shell, "Error", 
					"The name cannot be empty");
			command = UnexecutableCommand.INSTANCE; 
			return command;
		}
		IApplicationFlow flow  = (IApplicationFlow) getHost().getParent().getModel();
		Iterator iter = flow.getNodes().iterator();
		while (iter.hasNext()) {
			final IAppFlowNode temp = (IAppFlowNode) iter.next();
			// The node being renamed is skipped so keeping its own name, or changing only its
			// case, is not reported as a clash.
			if (temp.getFlowObjectId() == flowNode.getFlowObjectId()) {
				continue; // ignore this node
			}
			String tmpName = temp.getProperty("Name");  //$NON-NLS-1$
			// An exact match is reported first; the case-insensitive branch only catches names
			// differing just in capitalization.
			if (tmpName.equals(request.getNewName())) {
				String msg = "There is another node named \"" + 
				    request.getNewName() + "\" in this application." +
						"  Please provide a unique name."; 
				MessageDialog.openError(shell, "Error", msg);
				command = UnexecutableCommand.INSTANCE; 
				return command;
			} else if (tmpName.equalsIgnoreCase(request.getNewName())) {
				// Two names that only differ in capitalization can cause trouble on 
				// machines without case sensitive file system
				String msg = "Another node with same name but different case, \""
					+ tmpName + "\", exists in this application.  Please provide a unique name.";
				MessageDialog.openError(shell, "Error", msg);
				command = UnexecutableCommand.INSTANCE; 
				return command;
			}
		}
		if (ReservedNodeNames.getInstance().isReservedNodeName(request
				.getNewName())
				|| request.getNewName().equalsIgnoreCase("Start")) { 
			String msg = "\"" + request.getNewName() + "\"" +
			    " is a reserved or illegal name.  Please provide a different name"; 
			MessageDialog.openError(shell, "Error", msg); //$NON-NLS-1$
			command = UnexecutableCommand.INSTANCE; 
			return command;
		}

		// Only nodes with a user-given name are confirmed; an empty old name or one still carrying
		// the default prefix renames silently.
		if (request.getOldName().length() > 0
		    && !request.getOldName().startsWith(
		        FlowNodeEditPart.getDefaultNewNodePrefix())) {
			IPreferenceStore prefStore = CallflowUiPlugin.getDefault()
			    .getPreferenceStore();

			// The toggle stores "always" under this key once the user ticks it, which suppresses
			// the question from then on.
			if (!prefStore.getString("callflowEditor.displayRenameNodeConfirm")
			    .equals("always")) {
				String msg = "Do you want to rename \"" + request.getOldName() +
						"\" to \"" + request.getNewName() + "\"?";
				MessageDialogWithToggle dlg = MessageDialogWithToggle
				    .openYesNoQuestion(shell, "Question", //$NON-NLS-1$
				        msg, "Do not ask me this again.", false,
				        prefStore, "callflowEditor.displayRenameNodeConfirm");

				// Any answer other than Yes, including closing the dialog, cancels the rename.
				if (dlg.getReturnCode() != IDialogConstants.YES_ID) {
					command = UnexecutableCommand.INSTANCE;
					return command;
				}
			}
		}

		// Name validation runs after the confirmation, so the user may confirm and still get an
		// invalid-name error.
		IStatus[] s = LanguageAndNaming.isValidProjectElementName(
		    request.getNewName(), LanguageAndNaming.VALID_ASCII_URL_SEGMENT | LanguageAndNaming.VALID_JAVA_TYPE);
		// The second argument is the inverse of warnOnJavaNameRecommendation, so the warning level
		// only matters when the prompt below can actually be shown.
		IStatus status = LanguageAndNaming
		    .getInvalidStatus(s, !warnOnJavaNameRecommendation);
		if (status != null) {
			if (status.getSeverity() == IStatus.OK) {
				// valid name, nothing to report
			} else if (status.getSeverity() == IStatus.ERROR) {
				MessageDialog.openError(shell, "Error", "Invalid node name: "
				    + status.getMessage());
				command = UnexecutableCommand.INSTANCE;
				return command;
			} else if (warnOnJavaNameRecommendation) {
				String msg = "\"" + request.getNewName() + "\"" +
						" is not a recommended Java identifier.  Do you want to continue?" +
						"\nDetails:\n" + status.getMessage();
				if (!MessageDialog.openQuestion(shell, "Question", msg)) {
					command = UnexecutableCommand.INSTANCE;
					return command;
				}
			}
		}

		// Order matters: the model rename runs first, then the editor tab is renamed by old name,
		// then the Java file is moved.
		CompoundCommand command2 = new CompoundCommand();

		// 1. Perform the rename request first.
		command2.add(super.createRenameCommand(request));

		// 2. Rename the Element Editor tab associated with the current name 
		//    to the new name.
		command2.add(new Command() {

			@Override
			public void execute() {

				AbstractFlowEditPart nodeEditPart = 
						(AbstractFlowEditPart) getHost();
				CallFlowEditor flowEditor = (CallFlowEditor) nodeEditPart
				    .getMultiPageEditor();
	
				// The tab is looked up by the old name, so this must run before anything renames
				// the tab.
				flowEditor.renameEditorTab(request.getOldName(), request
				    .getNewName());

			}
		});

		// 3. Rename the Java resource associated with the old node name to 
		//    the new node name.
		command2.add(createRenameJavaItemCommand(request));

		command = command2;
		return command;
	}

	/**
	 * Generate a Command for a DeleteCommand that also closes the node's 
	 * Element Editor Page and marks any Java file associated with the node 
	 * to be deleted as orphaned.
	 */
	@Override
	public Command createDeleteCommand(GroupRequest deleteRequest) {
		CompoundCommand cmd = new CompoundCommand("Delete flow node");
		// The model delete comes first, then the editor page is closed, then the Java file is
		// marked as orphaned.
		cmd.add(super.createDeleteCommand(deleteRequest));

		final AbstractFlowEditPart nodeEditPart =
			(AbstractFlowEditPart) getHost();
		final IAppFlowNode flowNode = (IAppFlowNode) nodeEditPart.getModel();
		final CallFlowEditor flowEditor =
			(CallFlowEditor) nodeEditPart.getMultiPageEditor();
		// Without a multi-page editor there is no page to close, so that step is left out.
		if (flowEditor != null) {
			cmd.add(new Command() {

				@Override
				public void execute() {
					flowEditor.closeFlowItemEditorPage(flowNode);
				}
			});
		}

		// This may add null when the node has no Java file or is already marked; CompoundCommand
		// ignores it.
		cmd.add(createOrphanedFileMarkerCommand(deleteRequest));

		return cmd;
	}

	/**
	 * Builds a command that puts an "Orphaned file" warning task on the node's Java file. Returns
	 * null when there is no file, the file does not exist, or such a marker is already present.
	 * The request type only chooses the wording: "rename flow object" names old and new, "delete"
	 * names the node.
	 */
	private Command createOrphanedFileMarkerCommand(Request request) {
		Command cmd = null;
		final AbstractFlowEditPart nodeEditPart =
			(AbstractFlowEditPart) getHost();
		final IAppFlowNode flowNode = (IAppFlowNode) nodeEditPart.getModel();
		final ICallflowController ctrl =
			CallflowPlugin.getDefault().getCallflowController();

		// if the node has an associated Java file, add a marker to indicate that
		// the file has been orphaned.
		final IFile orphanedFile = ctrl.getFlowNodeJavaFile(flowNode);
		if (orphanedFile != null && orphanedFile.exists()) {
			// check to see if this marker already exists first
			IMarker markers[] =
				ResourceMarker.getMarkers("com.jaltatia.sce.core.warnmarker",
					orphanedFile);
			boolean foundOrphanedMsg = false;
			// The loop stops at the first warning marker whose message starts with "Orphaned
			// file:", so repeated deletes or renames do not stack markers.
			for (int i = 0; i < markers.length && !foundOrphanedMsg; i++) {
				foundOrphanedMsg =
					markers[i]
						.getAttribute(IMarker.MESSAGE, "")
						.startsWith("Orphaned file:");
			}
			if (!foundOrphanedMsg) {
				// generate an appropriate message to reflect the action performed
				final StringBuffer sb = new StringBuffer();
				sb.append(
					"Orphaned file: This file was created by the Call Flow Node \"");
				if (request.getType()
					.equals("rename flow object")) {
					sb.append(((RenameRequest) request).getOldName());
					sb.append("\" which has been renamed to \"");
					sb.append(((RenameRequest) request).getNewName());
					sb.append("\".");
				} else if (request.getType().equals("delete")) {
					sb.append(flowNode.getProperty("Name"));
					sb.append("\", which has been deleted.  ");
				}
				sb.append(
					"This file should be deleted to prevent orphaned files from accumulating in your workspace.");

				cmd = new Command() {
					IMarker marker;

					@Override
					public void execute() {
						// The created marker is kept so that undo removes exactly this one.
						marker =
							ResourceMarker.createMarkerForResource(
								"com.jaltatia.sce.core.warntask",
								orphanedFile,
								sb.toString(),
								null);
					}

					@Override
					public void undo() {
						if (marker != null) {
							ResourceMarker.removeMarker(marker);
						}
					}
				};
			}
		}

		return cmd;
	}

	/**
	 * Create a Command for a RenameRequest to rename the unique Java resource
	 * in the JDT associated with the node name prior to the rename to a name
	 * that reflects the new node name.
	 */
	private Command createRenameJavaItemCommand(RenameRequest request) {
		Command cmd = null;
		final AbstractFlowEditPart nodeEditPart =
			(AbstractFlowEditPart) getHost();
		final IAppFlowNode flowNode = (IAppFlowNode) nodeEditPart.getModel();
		final ICallflowController ctrl =
			CallflowPlugin.getDefault().getCallflowController();
		final IFile oldJava = ctrl.getFlowNodeJavaFile(flowNode);
		// The target file is derived from the new name before any rename runs, so the dialog can
		// warn about a clash up front.
		final IFile newJava =	ctrl.getFlowNodeJavaFile(flowNode.getFlow(),
		                                        request.getNewName());

		// if old file exists, queue the rename operation
		if (oldJava != null && oldJava.exists()) {
			LOGGER.debug(
				"Renaming flow node associated Java class from "
					+ oldJava
					+ " to "
					+ newJava);

			if (newJava != null && newJava.exists()) {
				LOGGER.info(
					"Target Java class "
						+ newJava
						+ " already exists in"
							+ " the project--may conflict rename flow node operation");

				String q =
					"A Java class called \""
						+ newJava.getName()
						+ "\" already exists"
							+ " in this project."
						+ "\nRenaming the node \""
						+ request.getOldName()
						+ "\" to \""
						+ request.getNewName()
						+ "\" may overwrite the existing"
						+ " file.  Do you want to overwrite?"
						+ "\n(No will mark the old file as orphaned"
							+ " and cancel will abort the rename operation.)";

				MessageDialog dlg =
					new MessageDialog(
						getShell(),
						"Question",
						null,
						q,
						MessageDialog.QUESTION,
						new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL,
							IDialogConstants.CANCEL_LABEL },
							0); // yes is the default
				dlg.setBlockOnOpen(true);
				// Yes keeps the rename, which may replace the existing file; No gives up the Java
				// rename and only marks the old file as orphaned; Cancel, or closing the dialog,
				// makes the whole compound rename unexecutable.
				switch (dlg.open()) {
					case 0: // yes button
						LOGGER.debug("User selected to overwrite the existing class."); 
						break;
					case 1: // no button
						LOGGER.debug("User selected to mark old class as orphaned");
						return createOrphanedFileMarkerCommand(request);

					default :
						LOGGER.debug("User aborted rename operation");
						// cancel
						return UnexecutableCommand.INSTANCE;

				}
			}
			cmd = new Command() {
				private boolean renameOK = true;

				@Override
				public void execute() {
					ICompilationUnit compUnit =
						JavaCore.createCompilationUnitFrom(oldJava);
					if (compUnit != null) {
						try {
							// The true flag forces the rename, replacing any existing class of the
							// target name.
							compUnit.rename(
								newJava.getName(),
								true,
								new NullProgressMonitor());
							LOGGER.debug(
								"Successfully renamed node Java class from "
									+ oldJava.getName()
									+ " to "
									+ newJava.getName());

							// Undo only reverses the file rename when this succeeded; a failed
							// rename is logged and leaves the file where it was.
							renameOK = true;

							CallFlowEditor flowEditor = getCallflowEditor();
							if (flowEditor != null) {
								flowEditor.addRenamedNode(flowNode);
							}
						} catch (JavaModelException e) {
							String err =
								"Error renaming flow node Java class: "
									+ oldJava;
							renameOK = false;
							LOGGER.error(err, e);
							Log.logException(
								e,
								"Error renaming file",
								err,
								CallflowUiPlugin.getPluginId());
						}
					}
				}

				@Override
				public void undo() {
					// Undo works on the renamed file and moves it back to the old file name.
					ICompilationUnit compUnit =
						JavaCore.createCompilationUnitFrom(newJava);

					if (renameOK && compUnit != null) {
						try {
							LOGGER.debug(
								"Undoing rename operation of Java class "
									+ newJava.getName());
							compUnit.rename(
								oldJava.getName(),
								true,
								new NullProgressMonitor());
							LOGGER.debug(
								"Successfully restored node Java class from "
									+ newJava.getName()
									+ " back to "
									+ oldJava.getName());

							CallFlowEditor flowEditor = getCallflowEditor();
							if (flowEditor != null) {
								flowEditor.removeRenamedNode(flowNode);
							}
						} catch (JavaModelException e) {
							String err =
								"Error restoring flow node Java class: "
									+ newJava;
							LOGGER.error(err, e);
							Log.logException(
								e,
								"Error renaming file",
								err,
								CallflowUiPlugin.getPluginId());
						}
					}
				}
			};
		}

		return cmd;
	}
}
