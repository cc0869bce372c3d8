package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

/**
 * This class extends FlowItemComponentEditPolicy and overrides the default component
 * edit policy delete command to also delete the implicit variable associated with
 * the flow item.
 * 
 * @see com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemComponentEditPolicy
 */
public class ImplicitVariableComponentEditPolicy extends FlowItemComponentEditPolicy {

    /**
     * This method overrides setHost method from AbstractEditPolicy class. 
     * It checks that the model of the specified host is an ImplicitVariable. 
     * 
     * @param host The EditPart object specified as a host.
     * 
     * @exception IllegalArgumentException if specified host isn't EditPart associated with ImplicitVariable.
     * 
     * @see org.eclipse.gef.EditPart
     * @see com.jaltatia.sce.callflow.IImplicitVariable
     * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#setHost(EditPart)
     */
	public void
	setHost(EditPart host) {
		// The model must be an IImplicitVariable, because the delete command casts the model to
		// it.
		if (!(host.getModel() instanceof IImplicitVariable)) {
			throw new IllegalArgumentException("Edit policy can only be installed on EditParts that represent IImplicitVariables");
		}
		super.setHost(host);
	}
	
	/**
     * This method chains a command deleting the ImplicitVariable to the default delete
     * command, unless the request's extended data says not to and the variable is not
     * a session variable. 
     * 
     * @param deleteRequest The delete request 
     * @return The delete command, or null if there is none.
     * 
     * @see FlowItemComponentEditPolicy#createDeleteCommand(GroupRequest)
     */
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		// The variable delete is chained only when the base command exists, so null stays null.
		Command command = super.createDeleteCommand(deleteRequest);			
		if (command != null) {
			IImplicitVariable implicitVar = (IImplicitVariable)getHost().getModel();
			// An absent flag counts as true. Only an explicit false, such as during a paste, keeps
			// a non-session variable.
			Boolean delete = (Boolean)deleteRequest.getExtendedData().get("delete implicit variables");
			boolean isSessionVar = getCallflowEditor().isSessionVariable(implicitVar);
			//Check flag in case same types of objects are being processed, as if pasting.
			//A session variable is always deleted, whatever the flag says.
			if(delete == null || delete || isSessionVar) {
				ImplicitVariableRequest req =
					new ImplicitVariableRequest(
							"delete variable", 
							implicitVar);
				command = command.chain(getHost().getCommand(req));
			}
		}
		return command;
	}
    
}
