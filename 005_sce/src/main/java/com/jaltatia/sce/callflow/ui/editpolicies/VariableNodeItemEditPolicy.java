/*
 * Extends the flow node item policy for nodes whose model is an implicit variable, so that
 * renaming or deleting the node also renames or deletes the variable that goes with it. Each
 * override first takes the command built by the superclass and chains a variable request onto it.
 * That request is sent back through the host edit part's getCommand, so whichever policy answers
 * it supplies the command. The host's model is checked when the host is set, which lets both
 * overrides cast the model to IImplicitVariable.
 */
package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflow.ui.requests.RenameVariableRequest;
import com.jaltatia.sce.core.ui.gef.CancellableCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * An instance of this edit policy is installed on the VariableFlowItem node
 * editpart to manage it's execution of its command definitions described in
 * this class.
 */
public class VariableNodeItemEditPolicy extends FlowNodeItemEditPolicy {
    /*
     * (non-Javadoc)
     * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#setHost(org.eclipse.gef.EditPart)
     */
    public void setHost(EditPart host) {
        Object obj = host.getModel();
        // The check runs before super.setHost, so a host with any other model is refused and never
        // stored.
        if (!(obj instanceof IImplicitVariable))
            throw new IllegalArgumentException(
                    "Model type must be IImplicitVariable");
        
        super.setHost(host);
    }

    /*
     * Also renames the associated implicit variable, if it exists.
     */
    public Command createRenameCommand(RenameRequest renameRequest) {
        Command cmd = super.createRenameCommand(renameRequest);
        
        FlowNodeEditPart editPart = (FlowNodeEditPart) getHost();
        if (editPart.implicitVariableExists()) {
            RenameVariableRequest req = new RenameVariableRequest(
                    (IImplicitVariable) getHost().getModel());
            // Confirmation is turned off so that the variable rename follows the node rename
            // without a prompt of its own; the old and new names are copied as given.
            req.setConfirmRename(false);
            req.setOldName(renameRequest.getOldName());
            req.setNewName(renameRequest.getNewName());
            
            cmd = cmd.chain(getHost().getCommand(req));
        }
        return cmd;
    }

    /*
     * Also deletes the associated implicit variable, after a confirmation.
     */
    public Command createDeleteCommand(GroupRequest deleteRequest) {
        Command cmd = super.createDeleteCommand(deleteRequest);

        IImplicitVariable var = ( IImplicitVariable ) getHost().getModel();
        // With no flag in the request's extended data, the variable is deleted by default.
        boolean deleteImplicitVars = true;

        Boolean tmp = (Boolean) deleteRequest.getExtendedData().get(
                "delete implicit variables");
        if (tmp != null) {
            deleteImplicitVars = tmp.booleanValue();
            // When the flag is present, it can turn deletion off only for variables that are not
            // session variables; a session variable is deleted even when the flag is false.
            deleteImplicitVars |= getCallflowEditor().isSessionVariable( var );
        }
        
        FlowNodeEditPart editPart = (FlowNodeEditPart) getHost();
        if (deleteImplicitVars && editPart.implicitVariableExists()) {
            cmd = cmd.chain(getHost().getCommand(
                        new ImplicitVariableRequest("delete variable", var)));
            IPreferenceStore prefStore = CallflowUiPlugin.getDefault()
                    .getPreferenceStore();
            String title = "Warning";
            String toggleMsg = "Do not ask me this again.";
            // The whole chain, node delete included, is wrapped so the user can cancel it after
            // the warning. The dialog can be switched off through the named preference key. It is
            // only built when a variable will really be deleted.
            cmd = new CancellableCommand(
                    cmd,
                    "Deleting this item will clear any references to the "
                    + "associated variable item in the callflow.  Undo will "
                    + "restore the flow item, but the cleared variable "
                    + "references cannot be undone.\n\n"
                    + "Do you want to continue?", title, 4,
                    prefStore, "callflowEditor.displayDeleteVariableWarning",
                    toggleMsg);
        }
        return cmd;
    }
}
