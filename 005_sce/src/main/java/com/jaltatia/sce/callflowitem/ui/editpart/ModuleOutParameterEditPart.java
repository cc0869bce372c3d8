/*
 * Edits a module output parameter that is also a field of an implicit variable, and keeps that
 * field in step with the parameter's name. A rename from the property sheet runs as one compound
 * command: the implicit variable field rename produced by the installed policies, followed by a
 * rename of the flow item itself. When the edit part is attached, an unnamed item gets a unique
 * name based on untitledParam and a field-add request. A named item sends the add request only
 * when implicitVariableFieldExists finds no match for the variable name.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IImplicitVariableField;
import com.jaltatia.sce.callflow.internal.commands.RenameCommand;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableFieldComponentEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableFieldEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The edit part for rct:module-out flow items. 
 */
public class ModuleOutParameterEditPart extends FlowItemTreeEditPart {
	/**
	 * Creates a new module-out edit part for a model object
	 * @param item The model to attach
	 */
	public ModuleOutParameterEditPart(Object item) {
		super(item);
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		// The component role uses an implicit-variable-field policy instead of the inherited one,
		// and the policy installed under implicitVariableField is what answers the add and rename
		// requests built below.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ImplicitVariableFieldComponentEditPolicy());
		// Allow module out to handle implicit variable field add/rename requests
		installEditPolicy("implicitVariableField", new ImplicitVariableFieldEditPolicy());
	}

	protected String getImagePath() {
		return "moduleoutput.gif";
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		String propDisplay = "Name";
		PropertyDescriptor descriptor = new TextPropertyDescriptor("Name", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the output parameter");
		list.add(descriptor);
	}

	@Override
	protected Object getItemPropertyValue(String propId) {
		if (propId.equals("Name")) {		
			return ((IFlowItem) getModel()).getProperty("Name");
		}
		return null;
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value) {
		// The inherited renaming flag causes a Name change that arrives while a rename is running
		// to be skipped.
		if (propId.equals("Name") && !isRenaming()) {
			setRenaming(true);
			IImplicitVariableField field = (IImplicitVariableField) getFlowItem();
			IImplicitVariable var = field.getVariable();
			String oldName = field.getFieldName();
			// The request carries the new and old field names plus the owning variable's type and
			// name. getCommand turns it into the field rename through the installed policies.
			ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.rename");
			req.setFieldName((String)value);
			req.setOldFieldName(oldName);
			req.setVariableType(var.getVariableType());
			req.setVariableName(var.getVariableName());
			CompoundCommand cmd = new CompoundCommand("Rename module output");
			cmd.add(getCommand(req));
			cmd.add(new RenameCommand(getFlowItem(), oldName, (String)value));
			executeCommand(cmd);
			setRenaming(false);
		}
	}

	public String getText() {
		StringBuffer sb = new StringBuffer("Module Output <name=\"");
		IFlowItem item = (IFlowItem) getModel();
		if (item.getProperty("Name").length() != 0) {
			sb.append(item.getProperty("Name"));
		} else {
			sb.append("not set");
		}
		sb.append("\">");
		return sb.toString();
	}
	
	public void addNotify() {
		super.addNotify();
		IImplicitVariableField field = (IImplicitVariableField) getFlowItem();
		IImplicitVariable var = field.getVariable();
		// An empty field name marks a newly created item. The Name property is set first, and the
		// add request then takes its field name from field.getFieldName().
		if (field.getFieldName().length() == 0) {
			getFlowItem().setProperty("Name", getUniqueItemName("untitledParam"));
			// Refreshes the label so the tree shows the generated name before the add request
			// runs.
			refreshVisuals();
			ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.add");
			req.setFieldName(field.getFieldName());
			req.setVariableType(var.getVariableType());
			req.setVariableName(var.getVariableName());
			performRequest(req);
		} else {
			// Field names are not checked for uniqueness here
			if (!implicitVariableFieldExists(var.getVariableName())) {
				ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.add");
				req.setFieldName(field.getFieldName());
				req.setVariableType(var.getVariableType());
				req.setVariableName(var.getVariableName());
				performRequest(req);
			}
		}
	}
}
