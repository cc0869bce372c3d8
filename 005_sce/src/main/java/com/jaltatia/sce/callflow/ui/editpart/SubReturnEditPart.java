/*
 * Provides the diagram edit part for subflow return nodes and keeps the project informed of return
 * points as they are added, renamed or removed. After a create or paste,
 * ReturnPointCreateNotifyEditPolicy sends a private "add return point" request back to the host.
 * ReturnPointEditPolicy turns that request, and rename and delete requests, into commands that
 * queue a ProjectChangeEvent with the callflow editor. Each event describes the return point as a
 * SubflowReturnPointCoreResource built from the host's file and a node name.
 */
package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.callflow.internal.SubflowReturnPointCoreResource;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.ui.cmd.CoreResourceChangeEventQueueCommand;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.CallflowEditorEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.CreateNotifyEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

/**
 * This is the GEF edit part for SubFlowReturn components.
 * 
 * 
 */
public final class SubReturnEditPart extends FlowNodeEditPart {
	/**
	 * Only ReturnPointCreateNotifyEditPolicy issues this request type, and only
	 * ReturnPointEditPolicy answers it.
	 */
	private static final Object REQ_ADD_RETURN_POINT = "add return point";

	@Override
	protected String getImagePath() {
		return "subflowreturn.gif";
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy("FlowNodeRole",
				new FlowNodeItemEditPolicy(false));
		installEditPolicy(CreateNotifyEditPolicy.ROLE_POST_CREATE,
				new ReturnPointCreateNotifyEditPolicy());
		installEditPolicy("ReturnPointEditPolicy", new ReturnPointEditPolicy());
	}

	/** Notify callflow editor that a return point has been created */
	private class ReturnPointCreateNotifyEditPolicy extends
			CreateNotifyEditPolicy {
		@Override
		protected Command createPostCreateCommand(Request request) {
			// Routing the request through the host's getCommand lets ReturnPointEditPolicy answer
			// it as one of the host's installed policies.
			return getHost().getCommand(new Request(REQ_ADD_RETURN_POINT));
		}

		@Override
		protected Command createPostPasteCommand(Request request) {
			return getHost().getCommand(new Request(REQ_ADD_RETURN_POINT));
		}
	}

	/** Policy that queues project change events for return point changes */
	private class ReturnPointEditPolicy extends CallflowEditorEditPolicy {
		@Override
		public Command getCommand(Request request) {
			// Rename requests are cast to RenameRequest, which supplies the old and new names.
			if (request.getType().equals("rename flow object")) {
				return createCoreResourceRenameEvent((RenameRequest) request);
			}
			if (request.getType().equals(REQ_ADD_RETURN_POINT)) {
				return createCoreResourceAddEvent(request);
			}
			if (request.getType().equals("delete")) {
				return createCoreResourceDeleteEvent((GroupRequest) request);
			}
			return super.getCommand(request);
		}

		/**
		 * A delete event carries the node's current name as the old resource and null as the new
		 * one. Assert.isNotNull throws if the host cannot adapt to an IFile.
		 */
		private Command createCoreResourceDeleteEvent(GroupRequest request) {
			IFile file = getHost().getAdapter(IFile.class);
			Assert.isNotNull(file);
			IJaltatiaResource resource = new SubflowReturnPointCoreResource(file,
					SubReturnEditPart.this.getFlowNodeName());
			ProjectChangeEvent event = new ProjectChangeEvent(
					ProjectChangeEvent.ChangeType.RESOURCE_DELETED, null, resource);
			return new CoreResourceChangeEventQueueCommand(getCallflowEditor(),
					event);
		}

		/**
		 * An add event is the mirror of a delete: the new resource is the node's current name and
		 * the old one is null.
		 */
		private Command createCoreResourceAddEvent(Request request) {
			IFile file = getHost().getAdapter(IFile.class);
			Assert.isNotNull(file);
			IJaltatiaResource resource = new SubflowReturnPointCoreResource(file,
					SubReturnEditPart.this.getFlowNodeName());
			ProjectChangeEvent event = new ProjectChangeEvent(
					ProjectChangeEvent.ChangeType.RESOURCE_NEW_OR_COPIED, resource, null);
			return new CoreResourceChangeEventQueueCommand(getCallflowEditor(),
					event);
		}

		/**
		 * The names come from the request rather than the node, so the event can describe both
		 * sides of the rename; it takes the new resource first and the old one second.
		 */
		private Command createCoreResourceRenameEvent(RenameRequest request) {
			IFile file = getHost().getAdapter(IFile.class);
			Assert.isNotNull(file);
			IJaltatiaResource old = new SubflowReturnPointCoreResource(file,
					request.getOldName());
			IJaltatiaResource neu = new SubflowReturnPointCoreResource(file,
					request.getNewName());
			ProjectChangeEvent event = new ProjectChangeEvent(
					ProjectChangeEvent.ChangeType.RESOURCE_RENAMED, neu, old);
			return new CoreResourceChangeEventQueueCommand(getCallflowEditor(),
					event);
		}
	}
}
