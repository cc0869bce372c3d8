package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.INameBound;
import com.jaltatia.sce.callflow.internal.commands.RenameCommand;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflow.ui.requests.RenameVariableRequest;
import com.jaltatia.sce.core.ui.gef.CancellableCommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.preference.IPreferenceStore;

public class ImplicitVariableContainerEditPolicy extends
		FlowNodeItemEditPolicy {

	/**
	 * Generate a Command for a DeleteCommand that also deletes any 
	 * ImplicitVariable UI type implied by the delete (eg, deleting the 
	 * node being the EditPart that returns the Delete command).
	 */
	@Override
	public Command createDeleteCommand(GroupRequest deleteRequest) {
		Command cmd = super.createDeleteCommand(deleteRequest);

		boolean deleteImplicitVars = true;
		// null value for "delete implicit variables" is ok and defaults to true
		// for that case
		Boolean tmp =
			(Boolean) deleteRequest
				.getExtendedData()
				.get("delete implicit variables");
		if (tmp != null) {
			deleteImplicitVars = tmp.booleanValue();
		}
		Command delChildVarCmd =
			deleteChildImplicitVariableResources(deleteImplicitVars);
		// The warning wrapper is added whenever a child-variable command exists, even an empty
		// compound, though only non-empty ones are chained.
		if (delChildVarCmd != null) {
			// only chain the command if it has at least one command
			if (delChildVarCmd instanceof CompoundCommand) {
				if (!((CompoundCommand) delChildVarCmd).isEmpty()) {
					cmd = cmd.chain(delChildVarCmd);
				}
			} else {
				cmd = cmd.chain(delChildVarCmd);
			}

			IPreferenceStore prefStore =
				CallflowUiPlugin.getDefault().getPreferenceStore();
			String title = "Warning"; //$NON-NLS-1$
			
			String toggleMsg = "Do not ask me this again."; //$NON-NLS-1$
			
			// Wrapped so the user must confirm, because cleared variable references are not
			// restored by undo; the preference key lets the user turn the warning off.
			cmd = new CancellableCommand(cmd,
					"Deleting this item will clear any references to the " +
					"associated variable item in the callflow.  Undo will restore the flow " +
					"item, but the cleared variable references cannot be undone.\n\n" +
					"Do you want to continue?",
					title, 4,
					prefStore, "callflowEditor.displayDeleteVariableWarning",
					toggleMsg);
		}

		return cmd;
	}

	/**
	 * Returns a command deleting the child implicit variables contained 
	 * in the current node.
	 * 
	 * @return a CompoundCommand with one delete command per affected 
	 *         implicit variable (or null if there are none).
	 */
	private Command deleteChildImplicitVariableResources(
			final boolean deleteImplicitVars) {
		IAppFlowNode node = (IAppFlowNode) getHost().getModel();
		IFlowItem nodeDetails = node.getNodeDetails();

		if (nodeDetails != null) {
			final List<Request> requestList = new ArrayList<Request>();
			nodeDetails.visitChildren(new IFlowItem.IFlowItemVisitor() {
				public void visit(IFlowItem flowItem) {
					if (flowItem instanceof IImplicitVariable) {
						IImplicitVariable var = (IImplicitVariable) flowItem;
						
						// In-memory (session) variables are always deleted, even 
						// when the contained implicit variables are to be kept.
						boolean isSessionVar = getCallflowEditor().isSessionVariable(var);

						LOGGER.debug("Node is being deleted - delete contained implicit variables ["+deleteImplicitVars
								+"]; is in-memory variable ["+isSessionVar+"]");

						// Session variables are deleted even when the request asks to keep
						// implicit variables.
						if (deleteImplicitVars || isSessionVar) {
							requestList.add(new ImplicitVariableRequest(
									"delete variable", var));

						}
					} //else not an implicit variable, ignore the item
				}
			});

			if (!requestList.isEmpty()) {
				CompoundCommand cmd = new CompoundCommand();
				// One delete command per collected variable, each obtained from the host so its
				// own policies handle the request.
				for (Request req : requestList) {
					cmd.add(getHost().getCommand(req));
				}
				return cmd;
			}
		}

		return null;
	}

	/**
	 * Generate a Command for a RenameRequest that also renames any
	 * ImplicitVariable UI type implied by the rename.
	 * 
	 * Reference: RenameCommand.java
	 */
	@Override
	public Command createRenameCommand(final RenameRequest request) {
		Command command = super.createRenameCommand(request);

		IAppFlowNode node = (IAppFlowNode) getHost().getModel();
		IFlowItem nodeDetails = node.getNodeDetails();

		if (nodeDetails != null) {
			final List<Request> requestList = new ArrayList<Request>();
			final CompoundCommand renameFlowItemCmd = 
				new CompoundCommand("Rename Bound Flow Items");
			nodeDetails.visitChildren(new IFlowItem.IFlowItemVisitor() {
				public void visit(IFlowItem flowItem) {
					// Only name-bound items that are bound follow the node name; every such item
					// gets a RenameCommand to the new node name.
					if ((flowItem instanceof INameBound) && ((INameBound) flowItem)
							.isBound()) {
						String oldName = flowItem.getProperty("Name");
						// Bound implicit variables also get a rename-variable request, confirmed,
						// so references to the variable are renamed too.
						if (flowItem instanceof IImplicitVariable) {
							RenameVariableRequest req = 
								new RenameVariableRequest(
									(IImplicitVariable)flowItem);
							req.setOldName(oldName);
							req.setNewName(request.getNewName());
							req.setConfirmRename(true);
							requestList.add(req);
						}
						
						renameFlowItemCmd.add(new RenameCommand(flowItem, 
							oldName, request.getNewName()));
					} //else not a bound item, ignore the item
				}
			});
			
			if (!renameFlowItemCmd.isEmpty()) {
				// If the base rename is unexecutable, chaining keeps it so, and the whole rename
				// is refused.
				command = command.chain(renameFlowItemCmd);
			}
			
			if (!requestList.isEmpty()) {
				CompoundCommand cmd = new CompoundCommand();
				for (Request req : requestList) {
					cmd.add(getHost().getCommand(req));
				}
				if (!cmd.isEmpty()) {
					command = command.chain(cmd);
				}
				
				return command;
			}
		}

		return command;
	}
}
