/*
 * A GEF command that inserts a child flow item under a parent. With the index left at -1 the child
 * is appended; otherwise it is placed at that position. Parent and child must be set before
 * execute is called. Undo removes the child again through a DeleteChildCommand.
 */
package com.jaltatia.sce.callflowitem.ui.cmd;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.commands.DeleteChildCommand;

import org.eclipse.gef.commands.Command;

public class AddCommand extends Command {

    private IFlowItem parent = null;

    private IFlowItem child = null;

    /**
     * -1 is the default and means append at the end.
     */
    private int index = -1;

    public AddCommand() {
        super("Add - FlowItem");
    }

    public IFlowItem getChild() {
        return child;
    }

    public IFlowItem getParent() {
        return parent;
    }

    public void setChild(IFlowItem item) {
        child = item;
    }

    public void setParent(IFlowItem item) {
        parent = item;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    /**
     * Throws IllegalStateException when either the parent or the child was never set, before any
     * change is made to the model.
     */
    public void execute() {

        final IFlowItem parent = getParent();
        final IFlowItem child = getChild();

        if (parent == null) {
            throw new IllegalStateException("Parent flow item must be set");
        } else if (child == null) {
            throw new IllegalStateException("Child flow item must be set");
        }

        if (getIndex() == -1) {
            parent.addChild(child);
        } else {
            parent.addChild(getIndex(), child);
        }

    }

    /**
     * Removes the child from the current parent with a DeleteChildCommand. The index is not needed
     * to undo the insert.
     */
    public void undo() {
        DeleteChildCommand cmd = new DeleteChildCommand();
        cmd.setParent(getParent());
        cmd.setChild(getChild());
        cmd.execute();
    }
}
