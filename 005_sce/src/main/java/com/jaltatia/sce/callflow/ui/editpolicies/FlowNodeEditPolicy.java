/*
 * Turns rename and delete requests on a flow node edit part into model commands. getCommand
 * dispatches on the request type, and other types fall back to the base policy. A delete becomes
 * one CompoundCommand that removes the node's incoming connections, then its children's outgoing
 * connections, then clears symbolic-node links, and finally removes the node from its parent flow.
 * Activation, inherited from the base class, requires the host to be an IMultiPageEditPart.
 */
package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.SymbolicNode;
import com.jaltatia.sce.callflow.internal.commands.RenameCommand;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.cmd.DeleteCommand;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;

public class FlowNodeEditPolicy extends CallflowEditorEditPolicy {
    public static final String FLOW_NODE_ROLE = "FlowNodeRole";
       
    @Override
    public Command getCommand(Request request) {
        Command command = null;
        Object type = request.getType();

        // Return a command that can rename the Flow Node
        if (type.equals("rename flow object")) {
        	command = createRenameCommand((RenameRequest) request);
        } else if (type.equals(RequestConstants.REQ_DELETE)) {
        	command = createDeleteCommand((GroupRequest) request);
        } else {
            // AbstractEditPolicy.getCommand returns null, so any other request type gets no
            // command from this policy.
            command = super.getCommand(request);
        }

        return command;
    }
    
    public Command createDeleteCommand(GroupRequest deleteRequest) {
		// Connection deletes are added before the node delete, and CompoundCommand undoes in
		// reverse order, so undo restores the node before reattaching its connections.
		CompoundCommand cmd = new CompoundCommand();

		// remove all connections to this node
		for (Iterator it = ((GraphicalEditPart)getHost()).getTargetConnections().iterator(); it.hasNext();) {
			EditPart editPart = (EditPart) it.next();
			cmd.add(editPart.getCommand(deleteRequest));
		}
		
		// gather all source connections for children and remove them
		for (Iterator it = getHost().getChildren().iterator(); it.hasNext();) {
			GraphicalEditPart editPart = (GraphicalEditPart) it.next();
            for (Iterator itSrc = editPart.getSourceConnections().iterator(); itSrc.hasNext();) {
				EditPart srcEditPart = (EditPart) itSrc.next();
				cmd.add(srcEditPart.getCommand(deleteRequest));
			}
		}
		        
        // This may add null when the request holds no IAppFlowNode models; CompoundCommand.add
        // skips null entries.
        cmd.add(createClearSymbolicReferencesCmd(deleteRequest));
		
        // The parent edit part's model must be the IApplicationFlow that owns this node, or the
        // cast fails.
        Object parent = getHost().getParent().getModel();
        DeleteCommand deleteCmd = new DeleteCommand();
        deleteCmd.setFlow((IApplicationFlow)parent);
        deleteCmd.setFlowNode((IAppFlowNode)getHost().getModel());
        cmd.add(deleteCmd);
        
        return(cmd);        
	}
    
    /** 
    * Clears out any symbolic nodes which reference the edit parts which are being
    * deleted. If we failed to clear the references then if you re-created a node with the same name as the one which
    * was referenced by the symbolic node then reference to the deleted object would return.
    */
    protected Command createClearSymbolicReferencesCmd(GroupRequest deleteRequest) {
        // The command stays null until the first IAppFlowNode is found, so a request with no flow
        // nodes returns null.
        CompoundCommand cmd = null;
        
        List parts = deleteRequest.getEditParts();        
        // Every edit part in the request is covered, not only the host, so each selected node gets
        // its own clear-link command.
        for (Iterator it = parts.iterator(); it.hasNext();) {
            Object model = ((EditPart)it.next()).getModel();
            if(model instanceof IAppFlowNode){
            	final IAppFlowNode node = (IAppFlowNode) model;
            	
                final IApplicationFlow flow = node.getFlow();
                if(cmd == null){
                	cmd = new CompoundCommand("Clear symbolic node links");
                }
             
                cmd.add(new Command("Clear symbolic node link"){
                	private Collection<IAppFlowNode> symNodes = null; 
                	
                	@Override
                	public void execute(){
                		// The symbolic nodes are looked up on the first execute only, so undo and
                		// any redo act on that same set.
                		if(symNodes == null){
                			symNodes = flow.getSymbolicNodes(node);
                		}
                		for(IAppFlowNode tmp : symNodes){
                			// Every symbolic node returned by the flow is cast to SymbolicNode so
                			// its reference can be set.
                			SymbolicNode symNode = (SymbolicNode) tmp;
                			symNode.setReferenceObject(null);
                		}
                	}
                	
                	@Override
                	public void undo(){
                		for(IAppFlowNode tmp : symNodes){
                			SymbolicNode symNode = (SymbolicNode) tmp;
                			symNode.setReferenceObject(node);
                		}
                	}
                });
            }
        }
        
        return cmd;
    }
    
    public Command createRenameCommand(RenameRequest renameRequest) {
        // Both names come straight from the rename request, and the target is the host's flow node
        // model.
        RenameCommand cmd = new RenameCommand();
        cmd.setFlowObject((IAppFlowNode) getHost().getModel());
        cmd.setNewName(renameRequest.getNewName());
        cmd.setOldName(renameRequest.getOldName());
        return cmd;
    }
}
