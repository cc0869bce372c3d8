package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;

import java.util.Collection;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

public class ImpVarContainerPasteNotifyEditPolicy extends CreateNotifyEditPolicy {

	/**
	 * Returns a command that adds every pasted implicit variable whose name
	 * is not yet used in the current Application.
	 * 
	 * @return the command adding the variables, or null if there is nothing to add
	 */
	@Override
	protected Command createPostPasteCommand(Request request) {
		// only variables whose names are not already in the project are added
		final Collection<String> varNames = 
			getCallflowEditor().getProjectVariableNames();

		final CompoundCommand varsCmd = new CompoundCommand();

		IAppFlowNode dataNode = (IAppFlowNode) getHost().getModel();

		// Only implicit variables among the pasted node's children are considered; each is added
		// through the host's own "add variable" command.
		dataNode.getNodeDetails().visitChildren(new IFlowItem.IFlowItemVisitor() {
			public void visit(IFlowItem flowItem) {
				if (flowItem instanceof IImplicitVariable) {
					IImplicitVariable var = (IImplicitVariable) flowItem;
					if (!varNames.contains(var.getVariableName())) {
						varsCmd.add(getHost().getCommand(
								new ImplicitVariableRequest("add variable", var)));
					} // else name already exists - nothing to do
				} //else not an implicit variable, ignore the item
			}
		});

		// Returns null rather than an empty compound when there is nothing to add, so callers can
		// skip the post-paste step.
		return varsCmd.isEmpty() ? null : (Command) varsCmd;
	}

}
