/*
 * Supplies the GEF commands for renaming and deleting an event type shown in the call-flow editor.
 * Each request is turned into a compound command: first the model change, then a
 * CoreResourceChangeEventQueueCommand that queues a ProjectChangeEvent on the editor so project
 * resources follow the change. Renames are checked before any command is built. A bad name shows
 * an error dialog and yields an unexecutable command.
 */
package com.jaltatia.sce.events.ui.editpolicies;

import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.EventTypeCoreResource;
import com.jaltatia.sce.callflow.internal.commands.RenameCommand;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.cmd.CoreResourceChangeEventQueueCommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * An EditPolicy to interact with {@link IEventType} instances in the UI.
 */
public class EventTypeComponentEditPolicy extends ComponentEditPolicy {

	public EventTypeComponentEditPolicy() {
		super();
	}

	@Override
	public Command getCommand(Request request) {
		// Requests of this type are cast straight to RenameRequest. All other requests, such as
		// delete, go to ComponentEditPolicy, which calls createDeleteCommand.
		if (request.getType().equals("rename flow object")) {
			return createRenameCommand((RenameRequest) request);
		} else {
			return super.getCommand(request);
		}
	}

	@Override
	protected Command createDeleteCommand(final GroupRequest deleteRequest) {

		IProject project = getHost().getAdapter(IProject.class);

		IEventType event = (IEventType) getHost().getModel();

		// The resource is named from the event's "Name" property when the command is built, not
		// when it runs.
		IJaltatiaResource resource = new EventTypeCoreResource(event.getProperty("Name"), project);

		ProjectChangeEvent coreEvent = new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_DELETED, null,
				resource);

		CallFlowEditor editor = getHost().getAdapter(CallFlowEditor.class);

		CompoundCommand command = new CompoundCommand("Delete Event Type");

		// The Delete Command
		command.add(new Command("Delete Event Type") {

			IApplicationFlow flow = null;
			IEventType eventType = null;

			@Override
			public void execute() {
				// The flow and event type are looked up on the first execute and then kept, so
				// redo and undo act on the same objects.
				if (flow == null)
					flow = (IApplicationFlow) getHost().getParent().getModel();
				if (eventType == null)
					eventType = (IEventType) getHost().getModel();

				flow.deleteEventType(eventType);
			}

			@Override
			public void undo() {
				flow.addEventType(eventType);
			}
		});

		// Add a queued command to clean up core resources
		command.add(new CoreResourceChangeEventQueueCommand(editor, coreEvent));

		return command;
	}

	private Command createRenameCommand(RenameRequest request) {
		String oldName = request.getOldName();
		String newName = request.getNewName();
		// Only letters, digits and '.' are allowed. For example, "call.start" passes, while "call
		// start" fails at the space. An empty name has no characters to check, so it passes this
		// loop.
		for (int i = 0; i < newName.length(); i++) {
			char c = newName.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '.') {
				MessageDialog.openError(getHost().getViewer().getControl().getShell(), "Illegal Event Name",
						"The event name \"" + newName + "\" contains an invalid character '" + c + "'.\n"
								+ "Event names should be one word or use the '.' character to separate event type classes.");
				// A dialog has already told the user what is wrong. This command cannot run, so
				// nothing changes.
				return UnexecutableCommand.INSTANCE;
			}
		}

		IEventType event = (IEventType) getHost().getModel();
		IApplicationFlow flow = event.getFlow();
		// Renaming inside a flow that is not the project's main flow throws instead of returning a
		// command.
		if (!CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(flow))
			throw new IllegalStateException("Sanity check - Only the project main callflow can edit Event types!");
		if (flow.getEventType(newName) != null) {
			MessageDialog.openError(getHost().getViewer().getControl().getShell(), "Illegal Event Name",
					"An event type named \"" + newName + "\" already exists in the application." + "\nPlease use a unique name.");
			return UnexecutableCommand.INSTANCE;
		}

		IProject project = getHost().getAdapter(IProject.class);
		IJaltatiaResource oldResource = new EventTypeCoreResource(oldName, project);
		IJaltatiaResource newResource = new EventTypeCoreResource(newName, project);

		CallFlowEditor editor = getHost().getAdapter(CallFlowEditor.class);

		ProjectChangeEvent coreEvent = null;
		// An empty old name means the event had no name yet. For example, "" to "call.start"
		// queues RESOURCE_NEW_OR_COPIED with no old resource, rather than a rename.
		if (oldName.length() != 0)
			coreEvent = new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_RENAMED, newResource, oldResource);
		else
			coreEvent = new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_NEW_OR_COPIED, newResource, null);

		CompoundCommand command = new CompoundCommand("Rename Event Type");

		// The rename command
		command.add(new RenameCommand(event, oldName, newName));

		// Add a queued command to clean up core resources
		command.add(new CoreResourceChangeEventQueueCommand(editor, coreEvent));

		return command;
	}
}
