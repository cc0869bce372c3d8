package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IImplicitVariableField;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

/**
 * This class extends FlowItemComponentEditPolicy and overrides the default delete
 * command to also delete the implicit variable field represented by the host.
 * 
 * @see com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemComponentEditPolicy
 */

public class ImplicitVariableFieldComponentEditPolicy extends
        FlowItemComponentEditPolicy {

    /**
     * This method overrides setHost method from AbstractEditPolicy class. 
     * It checks that the model of the specified host is an ImplicitVariableField. 
     * 
     * @param host The EditPart object specified as a host.
     * 
     * @exception IllegalArgumentException if specified host isn't EditPart associated with ImplicitVariableField.
     * 
     * @see org.eclipse.gef.EditPart
     * @see com.jaltatia.sce.callflow.IImplicitVariableField
     * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#setHost(EditPart)
     */
    public void setHost(EditPart host) {
        // The model must be an IImplicitVariableField, because the delete command casts the model
        // to it.
        if(!(host.getModel() instanceof IImplicitVariableField))
            throw new IllegalArgumentException("Can only be installed on edit parts whose models are IImplicitVariableFields");
        super.setHost(host);
    }
    
    /**
     * This method chains a command deleting the ImplicitVariableField to the default
     * delete command. 
     * 
     * @param deleteRequest The delete request 
     * @return The delete command, or null if there is none.
     * 
     * @see FlowItemComponentEditPolicy#createDeleteCommand(GroupRequest)
     */
    protected Command createDeleteCommand(GroupRequest deleteRequest) {
        // When the base delete returns null, the field delete is not chained either.
        Command command = super.createDeleteCommand(deleteRequest);
        if(command != null) {
            IImplicitVariableField field = (IImplicitVariableField)getHost().getModel();
            IImplicitVariable variable = field.getVariable();
            // The request carries the field name and its owning variable's type and name, so the
            // handling policy can address the field.
            ImplicitVariableFieldRequest req =
                new ImplicitVariableFieldRequest(
                        "implicitVariableField.delete");
            req.setFieldName(field.getFieldName());
            req.setVariableType(variable.getVariableType());
            req.setVariableName(variable.getVariableName());
            command = command.chain(getHost().getCommand(req));
        }
        return command;
    }
}
