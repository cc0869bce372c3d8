package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemComponentEditPolicy;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The edit part for rct:local-variables flow items. 
 */
public class LocalVariablesEditPart extends FlowItemTreeEditPart {
	/**
	 * Creates a new local variables edit part for a model object
	 * @param model The model to attach
	 */
	public LocalVariablesEditPart(Object model) {
		super(model);
	}

	public String getText() {
		return "Local Variables";
	}

	/**
	 * Breakpoints cannot be set on this item.
	 */
	public boolean supportsBreakPoints() {
		return false;
	}
	
	/* 
	 *  The Local Variables flow item cannot be removed from the flow, so the delete
	 *  command is never executable.
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		// Replaces the component policy installed by super.createEditPolicies(), so this must run
		// after that call or the inherited delete behaviour would come back.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new FlowItemComponentEditPolicy() {
			/* (non-Javadoc)
			 * @see org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(org.eclipse.gef.requests.GroupRequest)
			 */
			protected Command createDeleteCommand(GroupRequest deleteRequest) {
				// An unexecutable command disables Delete in the UI instead of silently doing
				// nothing.
				return UnexecutableCommand.INSTANCE;
			}
		});
	}

	/**
	 * Left empty on purpose so the property sheet shows nothing for this item; calling super would
	 * bring back the inherited descriptors.
	 */
	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		// Suppress all property descriptors for this item
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
	 */
	protected String getImagePath() {
		return "variables.gif";
	}
}
