/*
 * Adds a flow item to a parent as an undoable GEF command, either appended or at a chosen
 * position. Parent, child and optional index are set through the setters before execute runs. Undo
 * hands the same parent and child to a DeleteChildCommand, which removes the child again.
 */
package com.jaltatia.sce.callflow.internal.flowitem.commands;

import com.jaltatia.sce.callflow.IFlowItem;

import org.eclipse.gef.commands.Command;

public class CreateCommand extends Command {

    /**
     * -1 means no position was chosen, so execute appends the child at the end; any other value
     * goes to the parent's indexed add.
     */
    private int index = -1;
    private IFlowItem parent = null;
    private IFlowItem newChild = null;

    public CreateCommand() {
        super( "Create - new FlowItem" );
    }

    public IFlowItem getNewChild() {

        return newChild;
    }

    public IFlowItem getParent() {

        return parent;
    }

    public void setNewChild( IFlowItem newChild ) {

        this.newChild = newChild;
    }

    public void setParent( IFlowItem parent ) {

        this.parent = parent;
    }

    @Override
    public void execute() {

        IFlowItem parent = getParent();
        IFlowItem child = getNewChild();

        int index = getIndex();
        if( index == -1 ) {
            parent.addChild( child );
        } else {
            parent.addChild( index, child );
        }
    }

    @Override
    public void undo() {

        DeleteChildCommand cmd = new DeleteChildCommand();

        cmd.setParent( getParent() );
        cmd.setChild( getNewChild() );
        cmd.execute();
    }

    @Override
    public boolean canExecute() {

        // Only parent and child are required; when setIndex was never called, the index keeps its
        // -1 default.
        if( getParent() == null || getNewChild() == null ) {
            return false;
        }
        return true;
    }

    public int getIndex() {

        return index;
    }

    public void setIndex( int index ) {

        this.index = index;
    }
}
