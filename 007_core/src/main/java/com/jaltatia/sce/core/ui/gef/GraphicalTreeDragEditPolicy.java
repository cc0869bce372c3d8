package com.jaltatia.sce.core.ui.gef;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * Primary drag policy of graphical tree items: a move of the item within its parent becomes a
 * move-children request to the parent, whose container policy decides it.
 */
public class GraphicalTreeDragEditPolicy extends AbstractEditPolicy {

	public Command getCommand(Request request) {
		if (RequestConstants.REQ_MOVE.equals(request.getType())) {
			EditPart parent = getHost().getParent();
			if (parent == null) {
				return UnexecutableCommand.INSTANCE;
			}
			// The request is retyped in place so the parent sees the same edit parts and location.
			// The finally block restores REQ_MOVE even if the parent throws, because the caller
			// keeps using the request.
			request.setType(RequestConstants.REQ_MOVE_CHILDREN);
			try {
				return parent.getCommand(request);
			} finally {
				request.setType(RequestConstants.REQ_MOVE);
			}
		}
		// Null means this policy contributes nothing to other requests.
		return null;
	}
}
