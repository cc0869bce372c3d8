package com.jaltatia.sce.callflow.ui.cmd;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.commands.AbstractFlowCommand;

/**
 * Removes a node from the application flow.
 */
public class DeleteCommand extends AbstractFlowCommand {

	private IAppFlowNode flowNode = null;

	public DeleteCommand() {
		super("Delete Node");
	}

	public IAppFlowNode getFlowNode() {
		return flowNode;
	}

	public void setFlowNode(IAppFlowNode flowNode) {
		this.flowNode = flowNode;
	}

	public boolean canExecute() {
		return getFlow() != null && getFlowNode() != null && super.canExecute();
	}

	/**
	 * The same node object is kept so undo can put it back unchanged.
	 */
	public void execute() {
		IApplicationFlow flow = getFlow();
		IAppFlowNode flowNode = getFlowNode();

		flow.deleteNode(flowNode);
	}

	public void undo() {
		IApplicationFlow flow = getFlow();
		IAppFlowNode flowNode = getFlowNode();

		// The node returned by addNode is kept, so a later redo deletes the node now in the flow.
		setFlowNode(flow.addNode(flowNode));
	}
}
