/*
 * Removes one connection from an application flow and clears the reference its source terminal
 * item held to the target. Undo rebuilds the link through a CreateConnectionCommand using the
 * connection's endpoints and stored terminal ids. setConnection must come before execute or undo,
 * since both read the connection.
 */
package com.jaltatia.sce.callflow.internal.appflow.commands;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IConnection;

public class DeleteConnectionCommand extends AbstractConnectionCommand {
	
	private IConnection connection = null;
	
	public DeleteConnectionCommand() {
		super("Delete Connection");			//$NON-NLS-1$
	}
	
	/**
	 * Replaces the inherited check entirely; only connection and flow are tested.
	 */
	public boolean canExecute() {
		if (getConnection() == null || getFlow() == null) {
			return false;
		}		
		return true;
	}
	
	public void execute() {	
		IConnection c = getConnection();
		IApplicationFlow flow = getFlow();
		// A failed removal is only logged, and the terminal reference is still cleared below.
		if (!flow.removeFlowNodeLink(getConnection())) {
			LOGGER.warn("Error deleting link (may have been previously deleted): " + c); //$NON-NLS-1$
		}
        // The source terminal id, stored as a decimal string, finds the flow item whose reference
        // becomes null; a missing or non-numeric value makes parseInt throw.
        updateFlowItemNodeLink(Integer.parseInt(c.getProperty("Connection.SourceObjectID")), null); //$NON-NLS-1$
	}
	
	public void undo() {
		CreateConnectionCommand undoCmd = new CreateConnectionCommand();
		undoCmd.setFlow(getFlow());		
		undoCmd.setSource((IAppFlowNode)getConnection().getSource());
		undoCmd.setTarget((IAppFlowNode)getConnection().getTarget());
        // A stored "7" becomes source terminal 7, so the recreated link reattaches to the same
        // terminals.
        undoCmd.setSourceTerminalId(Integer.parseInt(
                getConnection().getProperty("Connection.SourceObjectID")));
        undoCmd.setTargetTerminalId(Integer.parseInt(
                getConnection().getProperty("Connection.TargetObjectID")));

		undoCmd.execute();
	}
		
	public IConnection getConnection() {
		return connection;
	}
	
	/** Sets the connection to be deleted */
	public void setConnection(IConnection connection) {
		this.connection = connection;
		// Copying the endpoints lets the inherited updateFlowItemNodeLink search the right source
		// node; a null connection throws here.
		setSource((IAppFlowNode) connection.getSource());
		setTarget((IAppFlowNode) connection.getTarget());
	}
		
	
}
