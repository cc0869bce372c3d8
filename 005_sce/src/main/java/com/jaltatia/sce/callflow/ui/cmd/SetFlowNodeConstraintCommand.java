/*
 * Moves and resizes one flow node as an undoable command, using the edit part's static location
 * and size helpers. setLocation and setFlowNode must be called first. Execute records the node's
 * current location and size and then delegates to redo, which applies the new values. Undo writes
 * the recorded values back.
 */
package com.jaltatia.sce.callflow.ui.cmd;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ui.editor.FlowElementEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves and resizes a flow node.
 */
public class SetFlowNodeConstraintCommand extends Command {

	private Point newPos = null;
	private Point oldPos = null;
	private Dimension newSize = null;
	private Dimension oldSize = null;
	private IAppFlowNode flowNode = null;

	public SetFlowNodeConstraintCommand() {
		super("Move Node");
	}

	public void setLocation(Rectangle r) {
		// Position and size are always set together here, so canExecute checking newPos alone also
		// covers newSize.
		newPos = r.getLocation();
		newSize = r.getSize();
	}

	public boolean canExecute() {
		return getFlowNode() != null && newPos != null && super.canExecute();
	}

	public void execute() {
		oldPos = FlowElementEditPart.getFlowObjectLocation(getFlowNode());
		oldSize = FlowElementEditPart.getFlowObjectSize(getFlowNode());
		redo();
	}

	public void redo() {
		FlowElementEditPart.setFlowObjectLocation(getFlowNode(), newPos);
		FlowElementEditPart.setFlowObjectSize(getFlowNode(), newSize);
	}

	public void undo() {
		FlowElementEditPart.setFlowObjectLocation(getFlowNode(), oldPos);
		FlowElementEditPart.setFlowObjectSize(getFlowNode(), oldSize);
	}

	public IAppFlowNode getFlowNode() {
		return flowNode;
	}

	public void setFlowNode(IAppFlowNode flowNode) {
		this.flowNode = flowNode;
	}
}
