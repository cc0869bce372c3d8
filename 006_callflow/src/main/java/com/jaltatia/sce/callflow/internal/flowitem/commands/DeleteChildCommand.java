/*
 * Removes a child flow item from its parent as an undoable command and remembers where it was.
 * Execute records the child's position before removing it. Undo builds a CreateCommand with that
 * position, so the child returns to its old slot rather than to the end.
 */
package com.jaltatia.sce.callflow.internal.flowitem.commands;

import com.jaltatia.sce.callflow.IFlowItem;

import org.eclipse.gef.commands.Command;

public class DeleteChildCommand extends Command {

    private IFlowItem parent = null;
    private IFlowItem child = null;
    /**
     * Filled on the first execute only, so a redo after undo reuses the recorded position instead
     * of asking the parent again.
     */
    private int oldIndex = -1;

    public DeleteChildCommand() {
        super( "Delete Child - FlowItem" );
    }

    public IFlowItem getChild() {

        return child;
    }

    public IFlowItem getParent() {

        return parent;
    }

    public void setChild( IFlowItem child ) {

        this.child = child;
    }

    public void setParent( IFlowItem parent ) {

        this.parent = parent;
    }

    @Override
    public void execute() {

        IFlowItem parent = getParent();
        IFlowItem child = getChild();

        if( parent == null ) {
            throw new IllegalStateException( "Parent flow item must be set" );
        }

        if( child == null ) {
            throw new IllegalStateException( "Child flow item must be set" );
        }

        if( oldIndex == -1 ) {
            // The lookup has to come before removeChild, because after removal the parent no
            // longer holds the child.
            oldIndex = parent.getIndexOfChild( child );
        }
        parent.removeChild( child );
    }

    @Override
    public void undo() {

        CreateCommand cmd = new CreateCommand();

        cmd.setParent( getParent() );
        cmd.setNewChild( getChild() );
        cmd.setIndex( oldIndex );
        cmd.execute();
    }
}
