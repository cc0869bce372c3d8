/*
 * Creates event types under an application-flow node in a tree. The restricted superclass gets the
 * first chance to answer a create request. If it returns null, a command is built here that adds
 * the request's new event type to the host flow and can remove it again on undo.
 */
package com.jaltatia.sce.events.ui.editpolicies;

import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.core.ui.gef.RestrictedTreeContainerEditPolicy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

/**
 * An EditPolicy to contain {@link IEventType} instances in the UI.
 */
public class EventTypeContainerEditPolicy extends RestrictedTreeContainerEditPolicy {

	@Override
	protected Command getCreateCommand(final CreateRequest req) {
		Command superCmd = super.getCreateCommand(req);

		// A non-null command from the superclass is used as it is. Only null falls through to the
		// local command.
		if (superCmd != null) {
			return superCmd;
		} else {

			Command cmd = new Command("Create event type") {

				private IEventType addedEventType = null;

				@Override
				public void execute() {
					IEventType eventType = (IEventType) req.getNewObject();
					IApplicationFlow flow = (IApplicationFlow) getHost().getModel();
					flow.addEventType(eventType);
					// The added object is remembered so undo removes exactly it. Undo clears the
					// field, so a second undo does nothing.
					addedEventType = eventType;
				}

				@Override
				public void undo() {
					if (addedEventType != null) {
						IApplicationFlow flow = (IApplicationFlow) getHost().getModel();
						flow.deleteEventType(addedEventType);
						addedEventType = null;
					}
				}
			};

			return cmd;
		}
	}
}
