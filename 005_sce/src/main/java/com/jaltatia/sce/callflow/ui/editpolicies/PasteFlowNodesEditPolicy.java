package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.internal.appflow.commands.AbstractFlowCommand;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowConstants;
import com.jaltatia.sce.callflow.ui.requests.PasteDataRequest;
import com.jaltatia.sce.core.utils.java.JavaResources;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

/**
 * Edit Policy to which handles the paste command on an application flow
 * and creates the paste command that will actually paste the given data.
 */

public class PasteFlowNodesEditPolicy extends CallflowEditorEditPolicy {

	/** Role of this edit policy when installed on the Application flow.	 */
	public static final Object PASTE_FLOW_NODE_ROLE = "PasteFlowNode";
	
	static final Logger LOGGER = Logger.getLogger(PasteFlowNodesEditPolicy.class);
	
	/**
	 * Calculates the move delta from the selection based on where the user
	 * requested the selected objects (the drop point) be placed.
	 *
	 * @param dropPoint the location the user requested that objects be moved
	 *        to.  In other words, where they dropped the selection.
	 * @param editParts The edit parts that are being moved.
	 *
	 * @return the calculated move delta
	 *
	 * @throws IllegalArgumentException editParts is empty
	 */
	private static Dimension calculateMoveDelta(Point dropPoint,
										List editParts) {
		// calculateBounds returns null for an empty list, so an empty list is rejected here rather
		// than failing later on a null Rectangle.
		if(editParts.isEmpty()) {
			throw new IllegalArgumentException("EditPart list cannot be empty");
		}

		Rectangle selectionBounds = calculateBounds(editParts);
		LOGGER.debug("Selected edit part bounds: " + selectionBounds);
		//position the drop point where the user dropped the selection.
		// Example: a drop point of (200, 150) and a selection whose top-left is (50, 30) give a
		// delta of (150, 120), placing the selection's top-left corner at the drop point.
		return dropPoint.getDifference(selectionBounds.getTopLeft());
	}

	/**
	 * Calculates the full bounds of all the edit parts in the list.
	 *
	 * @param editParts the edit parts to be check
	 *
	 * @return Rectangle that entirely contains all the edit parts
	 */
	private static Rectangle calculateBounds(List editParts) {
		// Stays null if the list is empty; callers must check for that first.
		Rectangle bounds = null;
		for(Iterator it = editParts.iterator(); it.hasNext();) {
			GraphicalEditPart ep = (GraphicalEditPart)it.next();
			IFigure f = ep.getFigure();
			Rectangle fig = f.getBounds();
			if(bounds == null) {
				// Copied so that union below grows this rectangle and never the first figure's own
				// bounds.
				bounds = new Rectangle(fig);
			} else {
				bounds.union(fig);
			}
		}
		return bounds;
	}

	/**
	 * Overriden to ensure that the host is an application flow.  Throws an
	 * IllegalStateException if that is not the case.
	 */
	public void activate() {
		if(!(getHost().getModel() instanceof IApplicationFlow)) {
			throw new IllegalStateException("This edit policy can only be installed on the ApplicationFlow edit part!");
		}

		super.activate();
	}

	/**
	 * Returns the appropriate command for the given request.  Paste data requests are
	 * handled here; all other requests are routed through the base CallflowEditorEditPolicy,
	 * which may choose to return a command, or just return null.
	 *
	 * @param request request
	 *
	 * @return command that can result from the request
	 */
	public Command getCommand(Request request) {
		if(request.getType().equals("paste data")) {
			return getPasteCommand((PasteDataRequest)request);
		}

		return super.getCommand(request);
	}

	/**
	 * Returns the command used to update the application flow with the given paste data.
	 * The paste command is chained with commands that update the pasted items, copy their
	 * Java files, reposition them and select them.
	 *
	 * @param request request to paste items
	 *
	 * @return paste command
	 */
	private Command getPasteCommand(PasteDataRequest request) {
		IApplicationFlow flow = (IApplicationFlow)getHost().getModel();
		Element pasteData = request.getXmlData();
		IFile sourceFile = request.getSourceFile();
		IFile targetFile = request.getTargetFile();
		CallflowConstants.CopyMode copyMode = request.getMode();
		String sourcePackage = request.getSourcePackage();
		boolean deepCopy = request.isDeepCopy();
		Point refPoint = request.getReferencePoint();

		//cannot cut and paste within the same callflow.
		if(copyMode.equals(CallflowConstants.CopyMode.CUT) &&
		   sourceFile.equals(targetFile)) {
			throw new IllegalStateException("Cannot cut/paste data in the same callflow.");
		}

		//command that actually performs the paste
		PasteFlowNodesCommand pasteCommand =
							new PasteFlowNodesCommand(flow,
													pasteData,
													sourceFile,
													targetFile,
													copyMode,
													sourcePackage,
													refPoint,
													deepCopy);
		
		// Chain order matters: every later command reads the paste results, which only exist after
		// the paste command has executed, so the paste command must stay first.
		Command compoundCommand = pasteCommand.chain(createPostPasteCommand(pasteCommand));
		compoundCommand = compoundCommand.chain(createCopyJavaFilesCommand(pasteCommand));
		// Repositioning runs after the post-paste updates and the Java copy, so it works on the
		// nodes' edit parts as they stand once those steps are done.
		compoundCommand = compoundCommand.chain(createMovePastedItemsCommand(pasteCommand));
		compoundCommand = compoundCommand.chain(createSelectPastedNodesCommand(pasteCommand));
		
		return compoundCommand;
	}
	
	
	/**
	 * Creates the command that sends a post-paste commands to the flow; the edit parts of
	 * the pasted objects.  These objects can process this and do custom things.
	 * @param pasteCommand the paste command that is responsible for actually pasting the
	 *        items.
	 * @return the post-paste command
	 */
	private Command createPostPasteCommand(final PasteFlowNodesCommand pasteCommand) {
		return new Command("Update Items Post-Paste") {
			public void execute() {
				List<EditPart> eps = getEditParts(pasteCommand.getPasteResults().getAddedNodes());
				CompoundCommand cmd = new CompoundCommand();
				for(EditPart ep : eps) {
					// Each pasted node's edit part may return a command for the post-paste
					// request; the compound runs only if all of them can execute.
					cmd.add(ep.getCommand(new Request(ICallflowConstants.REQ_POST_PASTE)));
				}
				
				if(cmd.canExecute()) {
					cmd.execute();
				}
			}
		};
	}
	
	
	/**
	 * Creates the command that moves the pasted objects within the flow.
	 * @param pasteCommand the paste command that is responsible for actually pasting the
	 *        items.
	 * @return the command that moves the pasted items
	 */
	private Command createMovePastedItemsCommand(final PasteFlowNodesCommand pasteCommand) {
		return new Command("Reposition Pasted Nodes") {
			public void execute() {
				//position the new objects in their correct locations, with the top-left location
				//positioned such that the mouse appears to be holding the selection. (Instead of just
				//having the mouse in the middle of the selection.)
				List<EditPart> eps = getEditParts(pasteCommand.getPasteResults().getAddedNodes());
				if((eps == null) || (eps.isEmpty())) {
					return;
				}
				
				//make sure all newly added nodes have been applied.
				((GraphicalEditPart)getHost()).getFigure().validate();
				
				Command c = createMoveItemsCommand(eps, pasteCommand.getReferencePoint());
				if(c != null ) {
					c.execute();
				}
			}
		};
	}

	/**
	 * Creates a compound command for moving the selection so that the specified
	 * reference point appears to align with the top-left edge of the selection.  
	 * @param editParts the edit part(s) that will be moved
	 * @param referencePoint the point within the application flow where the selection
	 *        should be placed
	 * @return the command that can move the selection to the reference point
	 */
	private Command createMoveItemsCommand(List<EditPart> editParts, Point referencePoint) {
		LOGGER.debug("Calculating move delta for selected edit parts to reference point: " + referencePoint);
		
		Dimension delta = calculateMoveDelta(referencePoint, editParts);
		LOGGER.debug("Move delta to reference point: " + delta);

		ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		request.setEditParts(editParts);
		request.setMoveDelta(new Point(delta.width, delta.height));
		request.setConstrainedMove(true);

		CompoundCommand moveBps = new CompoundCommand("Move Pasted Nodes");
		for(Iterator<EditPart> it = editParts.iterator(); it.hasNext();) {
			EditPart ep = it.next();
			moveBps.add(ep.getCommand(request));
		}
		
		return moveBps;
	}
	
	
	/**
	 * Creates a command that copies the Java files of the pasted nodes from the source
	 * package to the target package, using the renamed nodes in the paste results to find
	 * the original class names.  The Java copy only runs after the paste command has executed.
	 * @param pasteCommand the paste command, should be a chained predecessor of the Java
	 *        copy command.
	 * @return the Java copy command
	 */
	private Command createCopyJavaFilesCommand(final PasteFlowNodesCommand pasteCommand) {
		return new Command("Copy Java files") {
			/**
			 * Copies the Java class files from the source location to the target location.
			 */
			public void execute() {
				final Shell shell = getHost().getViewer().getControl().getShell();
				
				// Fewer than 5 added nodes are copied without a dialog; 5 or more run in a
				// cancellable progress dialog on the UI thread.
				if(pasteCommand.getPasteResults().getAddedNodes().size() < 5) {
					performJavaCopy(pasteCommand, shell, new NullProgressMonitor());
				} else {
					ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
					try {
						dlg.run(false, true, new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								performJavaCopy(pasteCommand, shell, monitor);
							}
						});
					} catch(Exception e) {
						// Includes the OperationCanceledException raised when the user cancels;
						// files copied before the cancel stay copied.
						LOGGER.info("Caught exception running copy operation", e);
					}
				}
			}
			
			/** {@inheritDoc} */
			public void undo() {
				super.undo();
			}
			
			final void performJavaCopy(PasteFlowNodesCommand pasteCommand, Shell shell, IProgressMonitor monitor) {
				IApplicationFlow.IPasteResults results = pasteCommand.getPasteResults();
				Map<IAppFlowNode, String> renamedNodes = results.getRenamedNodes();
				List<IAppFlowNode> addedNodes = results.getAddedNodes();
				//copy Java classes for the paste results from the source to the target locations.
				IFile source = pasteCommand.getSourceFile();
				IFile target = pasteCommand.getTargetFile();
				String sourcePackage = pasteCommand.getSourcePackage();
				String targetPackage = ((IApplicationFlow)getHost().getModel()).getProperty("Package");
				ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
				IPreferenceStore prefs = null;	//lazy init
				List<IStatus> statusList = new LinkedList<IStatus>();
				List<IFile> organizeImports = new LinkedList<IFile>();
				OverwriteAction overwriteAction = OverwriteAction.YES;
				
				for(IAppFlowNode addedNode : addedNodes) {
					// Cancelling stops the loop at once, so the imports and status report below
					// never run for a cancelled copy.
					if(monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
					
					String nodeName = addedNode.getProperty("Name");
					// Only navigable, named nodes have a Java class to copy.
					if(!addedNode.isNavigable() || (nodeName.length() == 0)) {
						LOGGER.debug(addedNode + " does not have a name or is not navagible so no Java code to copy.");
						//nameless?
						continue;
					}
					
					//if the node has been renamed as a result of the paste, the name will be different
					//here than it was in the source.
					String oldNodeName = renamedNodes.get(addedNode);
					// A node renamed during the paste is looked up in the source under its old
					// name, while the target class uses its new name.
					if(oldNodeName == null) {
						//it wasn't renamed, use the new name.
						oldNodeName = nodeName;
					}
					
					//sanity checks, if the source and target are the same project, looks like the
					//action was a cut (which is no allowed within the same callflow.)  So if the
					//node wasn't renamed, it means that the pasted node is the same node.
					if(source.equals(target) && nodeName.equals(oldNodeName)) {
						LOGGER.info("Sanity check failed: Project is the same and the node has not been renamed (" +
								nodeName + ").  Assuming action was cut and continuing");
					}
					
					//get the file locations for the source java class and copy its contents
					//to the new class.
					IFile sourceJavaFile = 
						ctrl.getFlowNodeJavaFile(source.getProject(), sourcePackage, oldNodeName);
					IFile targetJavaFile = 
						ctrl.getFlowNodeJavaFile(target.getProject(), targetPackage, nodeName);
					LOGGER.debug("Copying Java class: " +
							sourceJavaFile.getFullPath() + "--->" + targetJavaFile.getFullPath());
					// A node without a source class is skipped silently and adds no status.
					if(!sourceJavaFile.exists()) {
						LOGGER.debug("File does not exist, nothing to copy: " + sourceJavaFile);
						continue;
					}
					
					// Once the user picks "Yes To All", no further prompts appear and every later
					// existing target is overwritten; "No To All" is checked only for targets that
					// already exist, so new target files are still copied.
					if(overwriteAction != OverwriteAction.YES_TO_ALL) {
						//may overwrite/prompt before overwriting
						if(targetJavaFile.exists()) {
							//already exists, prompt before overwriting.
							String className = targetPackage + "." + nodeName;
							//if previous action in the loop was "no to all", they clicked no.
							if(overwriteAction == OverwriteAction.NO_TO_ALL) {
								LOGGER.debug("Not copying " + className + ". User selected \"No To All\"");
								//jump to next iteration.
								continue;
							}
							
							LOGGER.warn("Target file exists, prompt about overwriting: " + targetJavaFile);
							String message = "The Java class \"" + className + "\" already exists.  " +
												"Do you want to overwrite?";
							MessageDialog dialog = 
								new MessageDialog(shell,
												  "Question",
												   null,
												   message,
												   MessageDialog.QUESTION,
												   new String[] { IDialogConstants.YES_LABEL,
																  IDialogConstants.YES_TO_ALL_LABEL,
																  IDialogConstants.NO_LABEL,
																  IDialogConstants.NO_TO_ALL_LABEL },
													0);
							int value = dialog.open();
							// The dialog's return value is the index of the pressed button, and
							// the labels are listed in the same order as the OverwriteAction
							// constants (YES, YES_TO_ALL, NO, NO_TO_ALL), so reordering either the
							// labels or the enum changes what each button does.
							overwriteAction = (value < 0) ? OverwriteAction.NO : OverwriteAction.values()[value];
							if((overwriteAction == OverwriteAction.NO) ||
								overwriteAction == OverwriteAction.NO_TO_ALL) {
								//don't overwrite
								LOGGER.debug("User chose not to overwrite, skipping.");
								
								//but inform them that the old Java type will still be used.
								//user can turn this message off via a preference.
								if(prefs == null) {
									prefs = CallflowUiPlugin.getDefault().getPreferenceStore();
								}
								String noticeVal = prefs.getString("callflowEditor.displayPasteNoOverwriteNotice");
								// The toggle dialog saves ALWAYS under this key when the user
								// ticks "Do not show me this message again", which suppresses the
								// notice from then on.
								if(!noticeVal.equals(MessageDialogWithToggle.ALWAYS)) {
									//show the notice unless the user chose not to see it again.
									message = "The existing Java class \"" + className + "\" will not be overwritten, but you " +
											"should confirm that it is a compatable Java type for the copied node.  Incompatable " +
											"types may result in compile or runtime errors.";
									MessageDialogWithToggle.openInformation(shell,
																			"Information",
																			message,
																			"Do not show me this message again.",
																			false,
																			prefs,
																			"callflowEditor.displayPasteNoOverwriteNotice");
								}
								continue;
							}
						}
					}
					
					
					//copy the source java file contents to the target java file.
					try {
						IStatus status = JavaResources.copyJavaClass(sourceJavaFile,
																	 targetJavaFile,
																	 monitor,
																	 CallflowUiPlugin.getPluginId());
						statusList.add(status);
						
						//add the target file to the list to organize imports.
						if(targetJavaFile.exists()) {
							// Only the parent folder names are compared, so classes copied between
							// packages whose last segments match are not queued for organizing
							// imports.
							if(!targetJavaFile.getParent().getName().equals(sourceJavaFile.getParent().getName())) {
								//copied to a different package, so imports may need organizing.
								LOGGER.debug("Class copied to what appears to be a different package--adding to list " +
										"for organizing imports.");
								organizeImports.add(targetJavaFile);
							}
						} else {
							LOGGER.warn("Cannot organize import--it appears that the java class was not copied: " + targetJavaFile);
						}
						
					} catch(CoreException e) {
						LOGGER.error("Error copying " +
								sourceJavaFile.getFullPath() + "-->" + targetJavaFile.getFullPath(), e);
						// A failed copy is recorded and the loop moves on to the next node.
						statusList.add(e.getStatus());
					}
				}
				
				//organize imports on the files copied to a different package.
				if(!organizeImports.isEmpty()) {
					//Organize imports on the Java source files if the user has this preference enabled.
					IPreferenceStore preferenceStore = CallflowUiPlugin.getDefault().getPreferenceStore();
					if(preferenceStore.getBoolean("callflowEditor.organizeImportsAfterCopy")) {
						LOGGER.debug("Organizing imports on " + organizeImports.size() + " copied Java classes");
						JavaResources.organizeImports(getCallflowEditor().getSite(), organizeImports);
					} else {
						LOGGER.info("Organize imports after copy is disabled.");
					}
				}
				
				
				if(!statusList.isEmpty()) {	//statuses of the attempted copies
					IStatus status = new MultiStatus(CallflowUiPlugin.getPluginId(),
													 IStatus.OK,
													 statusList.toArray(new IStatus[statusList.size()]),
													 "There were one or more problems copying Java classes for the copied nodes.",
													 null);

					//display a warning dialog--since there were problems, code might need to be manually
					//fixed.  If all copies succeeded, the user wouldn't need to know anyway.
					if(status.getSeverity() >= IStatus.WARNING) {
						ResourcesPlugin.getPlugin().getLog().log(status);
						String warnMessage = "One or more problems were encountered copying Java classes for the copied " +
											"nodes.  See Error Log for details.";
						MessageDialog.openWarning(shell, "Warning", warnMessage);
					}
				}
			}
		};
	}
	
	/**
	 * Creates a command that selects the pasted nodes.
	 * @param pasteCommand the paste command that is responsible for actually pasting the
	 *        items.
	 * @return the select command object
	 */
	private Command createSelectPastedNodesCommand(final PasteFlowNodesCommand pasteCommand) {
		Command selCmd = new Command("Select Pasted Nodes") {
			public void execute() {
				IApplicationFlow.IPasteResults results = pasteCommand.getPasteResults();
				List<EditPart> eps = getEditParts(results.getAddedNodes());
				
				//select the pasted nodes.
				if(!eps.isEmpty()) {
					// An empty selection is not set, so the viewer keeps its previous selection
					// when no pasted node has an edit part.
					getHost().getViewer().setSelection(new StructuredSelection(eps));
				}
			}
		};
		
		return selCmd;
	}
	
	
	/**
	 * Returns the set of edit parts associated with the specified app flow nodes.
	 * @param nodes the list of nodes that we need edit parts for
	 * @return the associated edit parts.  Never null.  May return an empty list though.
	 */
	private List<EditPart> getEditParts(Collection<IAppFlowNode> nodes) {
		List<EditPart> eps = new ArrayList<EditPart>(nodes.size());
		
		Map<?, ?> epRegistry = getHost().getViewer().getEditPartRegistry();
		for(IAppFlowNode node : nodes) {
			//nodes without a registered edit part are skipped.
			EditPart ep = (EditPart)epRegistry.get(node.getFlowObjectId());
			if(ep != null) {
				eps.add(ep);
			}
		}
		
		return eps;
	}
	
	/**
	 * The command that is responsible for pasting Callflow element into a target appFlow.
	 */
	static class PasteFlowNodesCommand extends AbstractFlowCommand {

		private final Element pasteData;	//data to be pasted.
		private final IFile sourceFile;		//file that pasteData originated from
		private final IFile targetFile;		//file that is being pasted into
		private IApplicationFlow.IPasteResults pasteResults;	//paste results
		private final boolean deepCopy;
		private final Point referencePoint;	//top-left corner of where items should be pasted.
		private final String sourcePackage;
		private final CallflowConstants.CopyMode copyMode;

		/**
		 * Initializes the command.
		 * @param appFlow the flow into which pasteItems will be pasted.
		 * @param pasteData XML data for objects to be pasted.  This defines the different items
		 *        that should be pasted, and the state that they should be pasted as.
		 * @param sourceFile the file from which the data originated.  It may or may not be appFlow.
		 * @param targetFile the file from which appFlow was obtained
		 * @param copyMode the mode the copy/paste is in.  <code>CUT</code> cannot be used for
		 *        paste within the same flow.
		 * @param sourcePackage package of Java code that is being copied.
		 * @param referencePoint the location where pasted items should be placed by default.  This
		 *        location represents the top-left location of the selected pasted item.
		 * @param isDeepCopy deepcopy setting to use for this copy operation.
		 */
		public PasteFlowNodesCommand(IApplicationFlow appFlow,
									 Element pasteData,
									 IFile sourceFile,
									 IFile targetFile,
									 CallflowConstants.CopyMode copyMode,
									 String sourcePackage,
									 Point referencePoint,
									 boolean isDeepCopy) {
			super("Paste Callflow Items");
			setFlow(appFlow);
			this.pasteData = pasteData;
			this.sourceFile = sourceFile;
			this.targetFile = targetFile;
			this.copyMode = copyMode;
			this.sourcePackage = sourcePackage;
			this.referencePoint = referencePoint;
			this.deepCopy = isDeepCopy;
		}

		public Element getPasteData() {
			return this.pasteData;
		}

		public IFile getSourceFile() {
			return this.sourceFile;
		}

		public IFile getTargetFile() {
			return this.targetFile;
		}
		
		public boolean isDeepCopy() {
			return this.deepCopy;
		}

		public Point getReferencePoint() {
			return referencePoint;
		}
		
		public IApplicationFlow.IPasteResults getPasteResults() {
			return pasteResults;
		}

		/** {@inheritDoc} */
		public boolean canExecute() {
			// A null target file is not checked here.
			if(super.canExecute() &&
			   (getSourceFile() != null) &&	//should have a file (for copy contents, etc.)
			   (getPasteData() != null)) {
				   return true;
			}

			return false;
		}

		/** {@inheritDoc} */
		public void execute() {
			// No progress monitor is passed to the paste.
			IProgressMonitor monitor = null;
			pasteResults = getFlow().pasteObjects(getSourceFile(),
															getTargetFile(),
															getPasteData(),
															getCopyMode(),
															isDeepCopy(),
															monitor);		
			CallflowUiPlugin.displayPasteProblemResults(pasteResults.getProblems());
		}

		/** {@inheritDoc} */
		public boolean canUndo() {
			//the paste cannot be undone.
			return false;
		}

		public String getSourcePackage() {
			return sourcePackage;
		}

		public CallflowConstants.CopyMode getCopyMode() {
			return copyMode;
		}
	}
	
	
	/**
	 * Constant order must match the button order of the overwrite prompt, because the prompt's
	 * result index is used directly as an ordinal of this enum.
	 */
	enum OverwriteAction {
		YES,
		YES_TO_ALL,	//don't ask anymore
		NO,
		NO_TO_ALL	//don't ask anymore
	}
}
