package com.jaltatia.sce.callflowitem.ui.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * This class abstracts the 'open' callback from the flow item to edit policy
 */
public abstract class OpenFlowItemEditPolicy extends AbstractEditPolicy {

    /**
     * Returns the 'open' command for the 'open' request.
     *
     * @param request The request
     * @return The 'open' command
     */
    public Command getCommand(Request request) {
        // Only the "open" request type is handled here, and everything else goes to the
        // superclass.
        if (request.getType().equals("open"))
            return createOpenCommand();
        return super.getCommand(request);
    }

    /**
     * Creates the 'open' command
     *
     * @return The command
     */
    private Command createOpenCommand() {
        Command command = new Command() {
            // The command has no undo, because opening an editor changes no model.
            public void execute() {
                openEditor();
            };
        };
        return command;
    }

    /**
     * Opens the editor
     */
    protected abstract void openEditor();

}
