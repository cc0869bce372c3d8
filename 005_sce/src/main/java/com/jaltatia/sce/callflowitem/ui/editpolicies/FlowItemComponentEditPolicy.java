package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.commands.DeleteChildCommand;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.IMultiPageEditPart;
import com.jaltatia.sce.core.ui.gef.CancellableCommand;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.preference.IPreferenceStore;

public class FlowItemComponentEditPolicy extends ComponentEditPolicy {
    /**
     * Sent to the host and every descendant so each can contribute a command removing its
     * item-node link.
     */
    private static final Request DELETE_LINK_REQUEST = new Request("delete item-node link");

    /**
     * @see org.eclipse.gef.editpolicies.EditPolicy#setHost(EditPart)
     */
    public void setHost(EditPart host) {
        // getCallflowEditor casts the host to IMultiPageEditPart, so any other host is rejected up
        // front.
        if (!(host instanceof IMultiPageEditPart))
            throw new IllegalStateException("EditPolicy installed on the wrong type of edit part!  Requires IMultiPageEditPart"); //$NON-NLS-1$
        super.setHost(host);
    }

    /**
     * Get the callflow editor.
     */
    protected final CallFlowEditor getCallflowEditor() {
        IMultiPageEditPart flowEp = (IMultiPageEditPart) getHost();
        CallFlowEditor editor = (CallFlowEditor) flowEp.getMultiPageEditor();
        Assert.isNotNull(editor);
        return editor;
    }

    /**
     * Check if we need to warn the user - only if any children are implicit variables.
     */
    private static boolean isCancellable(EditPart ep) {
        if (ep.getModel() instanceof IImplicitVariable)
            return true;
        // Check all children and their children.
        for (Iterator it = ep.getChildren().iterator(); it.hasNext();) {
            if (isCancellable((EditPart) it.next()))
                return true;//NOSONAR
        }
        return false;
    }

    /**
     * Removing the item.
     * Check if we need to warn the user - only if any children are implicit variables.
     * If so, then add a dialog and resume on confirm.
     * @param gReq the delete request
     * @return Command the delete command
     * @see
     *     org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(GroupRequest)
     */
    protected Command createDeleteCommand(GroupRequest gReq) {
        // A part whose parent has no model cannot be detached, so deletion is refused.
        if (getHost().getParent().getModel() == null) {
            return UnexecutableCommand.INSTANCE;
        }
        CompoundCommand cmd = new CompoundCommand();
        // Links are removed before the child itself, so the link commands still find the items
        // they belong to. A null here is ignored by CompoundCommand.
        cmd.add(createDeleteLinkCommands(getHost()));
        DeleteChildCommand command = new DeleteChildCommand();
        command.setParent((IFlowItem) getHost().getParent().getModel());
        command.setChild((IFlowItem) getHost().getModel());
        cmd.add(command);
        // Only deletions that touch an implicit variable get the confirmation prompt.
        return isCancellable(getHost()) ? makeCancellable(cmd) : cmd;
    }

    /**
     * Get a command to remove the item-node links of the edit part and all its children.
     * @return Command the link delete commands, or null if there are none
     */
    private static Command createDeleteLinkCommands(EditPart ep) {
        CompoundCommand cmd = new CompoundCommand();
        cmd.add(ep.getCommand(DELETE_LINK_REQUEST));
        List childrenEditParts = ep.getChildren();
        if (childrenEditParts != null) {
            Iterator iter = childrenEditParts.iterator();
            while (iter.hasNext()) {
                cmd.add(createDeleteLinkCommands((EditPart) iter.next()));
            }
        }
        return cmd.size() != 0 ? cmd : null;
    }

    /**
     * Given a command, return one that will prompt the user for confirmation.
     */
    private Command makeCancellable(Command cmd) {
        IPreferenceStore prefStore = CallflowUiPlugin.getDefault().getPreferenceStore();
        String title = "Warning";
        String toggleMsg = "Do not ask me this again.";
        // The preference key lets the user turn this prompt off via the toggle message.
        return new CancellableCommand(
                cmd,
                "Deleting this item will clear any references to the associated variable item in the callflow.  Undo will restore the flow item, but the cleared variable references cannot be undone.\n\nDo you want to continue?", //$NON-NLS-1$
                title,
                4,
                prefStore, "callflowEditor.displayDeleteVariableWarning", toggleMsg); //$NON-NLS-1$
    }
}
