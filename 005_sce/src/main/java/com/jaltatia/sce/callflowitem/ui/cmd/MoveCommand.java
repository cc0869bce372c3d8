/*
 * A GEF command that moves an item from one parent to another by running a DeleteChildCommand on
 * the old parent, chained with an AddCommand on the new parent. The item's moving flag is set for
 * the duration of that chain. execute records the item's position in the old parent, and undo uses
 * it to build and run the reverse move.
 */
package com.jaltatia.sce.callflowitem.ui.cmd;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.commands.DeleteChildCommand;

import org.eclipse.gef.commands.Command;

public class MoveCommand extends Command {

    private IFlowItem newParent = null;

    private IFlowItem oldParent = null;

    private IFlowItem movedItem = null;

    private int index = -1;

    /**
     * Filled in by execute, and stays -1 until the command has run.
     */
    private int oldIndex = -1;

    public MoveCommand() {
        super("Move - FlowItem");
    }

    public IFlowItem getMovedItem() {
        return movedItem;
    }

    public IFlowItem getNewParent() {
        return newParent;
    }

    public IFlowItem getOldParent() {
        return oldParent;
    }

    public void setMovedItem(IFlowItem item) {
        movedItem = item;
    }

    public void setNewParent(IFlowItem item) {
        newParent = item;
    }

    public void setOldParent(IFlowItem item) {
        oldParent = item;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    public void execute() {

        // Read before the delete step runs, while the item is still among the old parent's
        // children.
        oldIndex = getOldParent().getIndexOfChild(getMovedItem());

        getMovedItem().setMoving(true);

        DeleteChildCommand del = new DeleteChildCommand();
        del.setParent(getOldParent());
        del.setChild(getMovedItem());

        AddCommand add = new AddCommand();
        add.setParent(getNewParent());
        add.setChild(getMovedItem());
        add.setIndex(getIndex());

        // The chained command runs the delete first and then the add. An index of -1 appends the
        // item under the new parent.
        del.chain(add).execute();

        // This reset is skipped if the chained command throws, leaving the flag set.
        getMovedItem().setMoving(false);
    }

    /**
     * Swaps the parents and reuses the recorded index. For example, an item taken from position 2
     * of A and moved under B is reinserted at position 2 of A.
     */
    public void undo() {
        MoveCommand cmd = new MoveCommand();
        cmd.setOldParent(getNewParent());
        cmd.setNewParent(getOldParent());
        cmd.setMovedItem(getMovedItem());
        cmd.setIndex(oldIndex);
        cmd.execute();
    }

}
