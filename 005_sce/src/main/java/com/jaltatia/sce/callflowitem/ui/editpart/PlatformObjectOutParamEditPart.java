package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IImplicitVariableField;
import com.jaltatia.sce.callflow.internal.commands.RenameCommand;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectOutParam;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableFieldComponentEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.ImplicitVariableFieldEditPolicy;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;

import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * <code><b>PlatformObjectOutParamEditPart</b></code> is a flow item tree part
 * controller for {@link com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectOutParam}.
 *
 * @see com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectOutParam
 */
public class PlatformObjectOutParamEditPart extends FlowItemTreeEditPart {
	/**
	 * Creates new instance.
	 * 
	 * @param model model object
	 */
	public PlatformObjectOutParamEditPart(Object model) {
		super(model);
	}

	/**
	 * Creates EditPolicies for flow item's EditPart.
	 * {@inheritDoc}
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		this.installEditPolicy("ComponentEditPolicy", //$NON-NLS-1$
				new ImplicitVariableFieldComponentEditPolicy());
		this.installEditPolicy("implicitVariableField",  //$NON-NLS-1$
				new ImplicitVariableFieldEditPolicy());
	}

	/**
	 * Returns path for platoform object output parameter's image.
	 * 
	 * @return path for platoform object output parameter's image
	 */
	protected String getImagePath() {
		return "objectout.gif"; //$NON-NLS-1$
	}

	/**
	 * Adds property descriptors for an platform object output parameter flow item.
	 * {@inheritDoc}
	 * 
     * @param list property descriptors list
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		String propDisplay = "Name";
		PropertyDescriptor descriptor = new TextPropertyDescriptor("Name", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the output parameter");
		list.add(descriptor);
	}

	/**
	 * Returns the value for the property descriptor.
	 * {@inheritDoc}
	 * 
 	 * @param propId property identifier
	 * @return the value for the property descriptor
	 */
	protected Object getItemPropertyValue(String propId) {
		if (propId.equals("Name"))
			return (((IFlowItem)this.getModel()).getProperty("Name"));
		return null;
	}

	/**
	 * Sets value to the selected property descriptor.
	 * {@inheritDoc}
	 * 
	 * @param propId identifier of the property
	 * @param val selected value for the property
	 */
	protected void setItemPropertyValue(String propId, Object val) {
		if (propId.equals("Name")) {
			// The renaming flag blocks re-entry while the rename commands execute and may set Name
			// again.
			if (!this.isRenaming()) {
				this.setRenaming(true);

				PlatformObjectOutParam flowItem = (PlatformObjectOutParam) this.getFlowItem();

				IImplicitVariable var  = flowItem.getVariable();
				// The old name must be read before anything changes, because both the field
				// request and the RenameCommand need it.
				String oldName         = flowItem.getProperty("Name");

				ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.rename");
				req.setFieldName((String)val);
				req.setOldFieldName(oldName);
				req.setVariableType(var.getVariableType());
				req.setVariableName(var.getVariableName());

				// The field rename and the item rename go in one compound command, so they execute
				// together as one step.
				CompoundCommand cmd = new CompoundCommand("Rename output parameter");
				// The request is turned into a command by the installed edit policies.
				cmd.add(this.getCommand(req));
				cmd.add(new RenameCommand(this.getFlowItem(), oldName, (String)val));
				this.executeCommand(cmd);

				this.setRenaming(false);
			}
		}
	}

	/**
	 * Returns text rendering of the flow item.
	 * 
	 * @return text rendering of the item
	 */
	public String getText() {
		StringBuffer sb = new StringBuffer("Object Output <name=\"");
		IFlowItem item = (IFlowItem)this.getModel();
		if (item.getProperty("Name").length() != 0)
			sb.append(item.getProperty("Name"));
		else
			sb.append("not set");
		sb.append("\">"); //$NON-NLS-1$
		return sb.toString();
	}
	
	/**
	 * Performs initialization when the part is first activated.
	 * {@inheritDoc}
	 */
	public void addNotify() {
		super.addNotify();
		
		IImplicitVariableField field = (IImplicitVariableField)this.getFlowItem();
		IImplicitVariable var = field.getVariable();
		
		// An item with no name gets a temporary name first. The add request then reads
		// getFieldName on the same item, so it carries that new name.
		if (field.getFieldName().length() == 0) {
			// set temporary name when first activated
			this.getFlowItem().setProperty("Name", this.getUniqueItemName("untitledParam")); //$NON-NLS-1$
			this.refreshVisuals();
			
			ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.add");
			req.setFieldName(field.getFieldName());
			req.setVariableType(var.getVariableType());
			req.setVariableName(var.getVariableName());
			this.performRequest(req);
		}
		else if (!this.implicitVariableFieldExists(var.getVariableName())){
			// request the creation of the field
			ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.add");
			req.setFieldName(field.getFieldName());
			req.setVariableType(var.getVariableType());
			req.setVariableName(var.getVariableName());
			this.performRequest(req);
		}
	}
}
