/*
 * A GEF command that moves a child to a new position within the same parent. repositionChild
 * returns the child's previous index, and the command keeps it so undo can put the child back
 * there.
 */
package com.jaltatia.sce.callflowitem.ui.cmd;

import com.jaltatia.sce.callflow.IFlowItem;

import org.eclipse.gef.commands.Command;

public class ReorderCommand extends Command {
	private int oldIndex = -1;
	private int newIndex = -1;
	private IFlowItem child;
	private IFlowItem parent;

	public ReorderCommand() {
		super("Reorder Command");
	}

	/**
	 * The new index must fall between 0 and the child count, inclusive. With 3 children, indexes 0
	 * to 3 pass, while the default of -1 fails.
	 */
	public boolean canExecute() {
		IFlowItem theParent = getParent();
		if ((theParent == null) || (getChild() == null) || (getNewIndex() < 0)
				|| (getNewIndex() > theParent.getNumChildren())) {
			return false;
		}
		return true;
	}

	public void execute() {
		// Keeps the index returned by repositionChild as the position to restore on undo.
		oldIndex = parent.repositionChild(getChild(), newIndex);
	}

	public void undo() {
		parent.repositionChild(getChild(), oldIndex);
	}

	public IFlowItem getChild() {
		return child;
	}

	public int getNewIndex() {
		return newIndex;
	}

	public IFlowItem getParent() {
		return parent;
	}

	public void setChild(IFlowItem child) {
		this.child = child;
	}

	public void setNewIndex(int newIndex) {
		this.newIndex = newIndex;
	}

	public void setParent(IFlowItem parent) {
		this.parent = parent;
	}
}
