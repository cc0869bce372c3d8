/*
 * Wraps a project change event in an undoable editor command: execute queues the event on the call
 * flow editor, and undo takes it back off. Because redo is not overridden, GEF's default redo runs
 * execute again and queues the same event once more.
 */
package com.jaltatia.sce.callflow.ui.cmd;

import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;

import org.apache.log4j.Logger;
import org.eclipse.gef.commands.Command;

public class CoreResourceChangeEventQueueCommand extends Command {

    private static final Logger LOGGER = Logger.getLogger(CoreResourceChangeEventQueueCommand.class);

    private CallFlowEditor editor;

    private ProjectChangeEvent event;

    /**
     * Constructor to initialize this command.
     * 
     * @param editor
     *            the CallFlowEditor.
     * @param event
     *            the ProjectChangeEvent.
     */
    public CoreResourceChangeEventQueueCommand(CallFlowEditor editor, ProjectChangeEvent event) {
        this.editor = editor;
        this.event = event;
    }

    public void undo() {
        // A false result means the editor no longer held the event; undo then only logs a warning
        // and does not fail.
        if (!this.editor.dequeueResourceChangeEvent(this.event))
            LOGGER.warn("Unable to dequeue resource change event");
    }

    public void execute() {
        this.editor.queueResourceChangeEvent(this.event);
    }
}
