package com.jaltatia.sce.callflow.internal.appflow.commands;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IConnection;

import java.util.HashMap;

public class CreateConnectionCommand extends AbstractConnectionCommand {

	private IConnection createdConnection = null;
	/**
	 * Both terminal IDs default to 0 and should be set before execute, since they are written into
	 * the connection properties.
	 */
	private int	sourceTerminalId = 0;
    private int	targetTerminalId  = 0;

    
	public CreateConnectionCommand() {
		super("Create Connection");			//$NON-NLS-1$
	}
	
	public void execute() {	
		IApplicationFlow flow = getFlow();
		IAppFlowNode from = getSource();
		IAppFlowNode to = getTarget();	
		// The link is made only when both nodes are still present in the flow, which covers a redo
		// after either was removed.
		if (flow.getNode(from.getFlowObjectId()) != null && flow.getNode(to.getFlowObjectId()) != null) {
			HashMap<String, String> props = new HashMap<String, String>();
			// Terminal IDs are stored as strings on the connection so DeleteConnectionCommand can
			// parse them back for its own undo.
			props.put("Connection.SourceObjectID", Integer.toString(getSourceTerminalId()));	//$NON-NLS-1$
            props.put("Connection.TargetObjectID", Integer.toString(getTargetTerminalId()));	//$NON-NLS-1$
			if ((createdConnection = flow.createFlowNodeLink(from, to, props)) != null) {	
				// The source item is repointed at the target only after the link was actually
				// created.
				updateFlowItemNodeLink(getSourceTerminalId(), to);
			}
			else {
				LOGGER.error("Error creating link from " + from + " to " + to);			 //$NON-NLS-1$ //$NON-NLS-2$
			}		
		}
		else {
			LOGGER.warn("Source/Target nodes don't exist in flow... not creating link." + 	 //$NON-NLS-1$
					"  Source[" + from + "]  Target[" + to + "]");		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}		
	}
	
	public void undo() {	
		// If execute created no connection, createdConnection stays null and there is nothing to
		// remove.
		if (createdConnection == null) {
			return;
		}
		DeleteConnectionCommand undoCmd = new DeleteConnectionCommand();
		undoCmd.setFlow(getFlow());		
		undoCmd.setConnection(createdConnection);
		undoCmd.execute();
	}	
	
    /**
     * Set the id of the source object's link terminal
     * @param terminalId
     */
    public void setSourceTerminalId(int terminalId) {
        this.sourceTerminalId = terminalId;
    }

    /**
     * Set the id of the target object's terminal
     * @param terminalId
     */
    public void setTargetTerminalId(int terminalId) {
        this.targetTerminalId  = terminalId;
    }
    
    /**
     * Get the id of the source object's link terminal
     * @return
     */
    public int getSourceTerminalId() {
        return sourceTerminalId;
    }
    
    /**
     * Get the id of the target object's link terminal
     * @return
     */
    public int getTargetTerminalId() {
        return targetTerminalId ;
    }
    
}
