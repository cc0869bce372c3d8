/*
 * Adds a prepared node to the application flow as an undoable command and removes it again on
 * undo. The caller sets the node with setNewNode before execution. Execute then stores the node
 * returned by addNode in place of the one passed in, so undo deletes the instance that the flow
 * actually holds.
 */
package com.jaltatia.sce.callflow.ui.cmd;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.commands.AbstractFlowCommand;

import org.apache.log4j.Logger;

/**
 * Adds a new node to the application flow.
 */
public class CreateCommand extends AbstractFlowCommand {

	private IAppFlowNode newFlowNode = null;
	private Logger log = Logger.getLogger(this.getClass());

	public CreateCommand() {
		super("New Node");
	}

	/**
	 * Constructor to construct this command.
	 * 
	 * @param label The label.
	 */
	public CreateCommand(String label) {
		super(label);
	}

	public boolean canExecute() {
		return (getNewNode() != null && getFlow() != null) && (super.canExecute());
	}

	public void execute() {
		super.execute();
		IApplicationFlow flow = getFlow();
		IAppFlowNode node = getNewNode();
		node = flow.addNode(node);
		setNewNode(node);
	}

	public void undo() {
		super.undo();
		IApplicationFlow flow = getFlow();
		IAppFlowNode node = getNewNode();
		// A false result from deleteNode is only logged; undo still completes.
		if (!flow.deleteNode(node)) {
			log.error("An error occurred removing the node from the application flow");
		}
	}

	public IAppFlowNode getNewNode() {
		return newFlowNode;
	}

	public void setNewNode(IAppFlowNode node) {
		newFlowNode = node;
	}
}
