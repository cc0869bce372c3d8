/*
 * Tree edit part for a platform object input parameter: it builds the property sheet entries,
 * converts between the model's string properties and combo box indices, and renders a one-line
 * label. The two label providers are created in addPropertyDescriptors and then read by
 * getItemPropertyValue and setItemPropertyValue, so the descriptors must be built before either of
 * those runs. The parameter's value can come from a constant, an ECMAScript expression, or a
 * variable with an optional field. The setters blank the expression or the constant whenever
 * another source is chosen.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectInParam;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * <code><b>PlatformObjectInParamEditPart</b></code> is a flow item tree part
 * controller for {@link com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectInParam}.
 * 
 *
 * @see com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectInParam
 */
public class PlatformObjectInParamEditPart extends FlowItemTreeEditPart {
	
	/**
	 * Maps variable names to combo indices and back; it stays null until addPropertyDescriptors
	 * runs.
	 */
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	/**
	 * Maps field names to combo indices; its choices belong to the variable that was stored when
	 * the descriptors were last built.
	 */
	private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
    
	/**
	 * Creates new instance.
	 * 
	 * @param model model object
	 */
	public PlatformObjectInParamEditPart(Object model) {
		super(model);
	}
	
	/**
	 * Returns path for platoform object input parameter's image.
	 * 
	 * @return path for platoform object input parameter's image
	 */
	protected String getImagePath() {
		return "objectin.gif"; //$NON-NLS-1$
	}

	/**
	 * Adds property descriptors for an platform object input parameter flow item.
	 * {@inheritDoc}
	 * 
     * @param list property descriptors list
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		String propDesc = null;
		PropertyDescriptor descriptor = null;
		String propDisplay = null;

		String[] variables     = this.getProjectVariables();
		// The field list comes from the variable name stored now, so it goes stale after a new
		// variable is picked until the descriptors are rebuilt.
		String[] varFields     = this.getVariableFields(this.getFlowItem().getProperty("param.value.varname"));
		
		// The providers are rebuilt from the same arrays that are handed to the combo descriptors
		// below, so each index matches the entry shown at that position.
		this.variableLabelProvider      = new ComboBoxPropertySourceLabelProvider("", variables);
		this.variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varFields);
	
		// alwaysIncompatible property descriptors:
		propDisplay = "Name";
		descriptor = new TextPropertyDescriptor("Name", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the parameter");
		list.add(descriptor);

		propDisplay = "Constant Value";
		propDesc    = "The constant value to pass as the parameter";
		descriptor = new TextPropertyDescriptor("param.value.constant", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription(propDesc);
		list.add(descriptor);
		
		propDisplay = "Expression Value";
		propDesc    = "The ECMA script expression to pass as the parameter";
		descriptor = new TextPropertyDescriptor("param.value.expr", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription(propDesc);
		list.add(descriptor);
		
		propDisplay = "Variable Value";
		// A ComboBoxPropertyDescriptor edits an Integer index into the variables array, not the
		// name itself.
		descriptor = new ComboBoxPropertyDescriptor("param.value.varname", propDisplay, variables);
		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable that will be used to provide the value for the parameter");
		list.add(descriptor);

		propDisplay = "Variable Field Value";
		descriptor = new ComboBoxPropertyDescriptor("param.value.var.fieldname", propDisplay, varFields);
		descriptor.setLabelProvider(variableFieldLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable field that value for the parameter if the variable is a complex variable.");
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
		IFlowItem flowItem = (IFlowItem)this.getModel();
		if (propId.equals("Name"))
			return flowItem.getProperty(propId);
		else if (propId.equals("param.value.constant"))
			return flowItem.getProperty(propId);
		else if (propId.equals("param.value.expr"))
			return flowItem.getProperty(propId);
		else if (propId.equals("param.value.varname")) {
			// The combo expects an Integer, so the stored name is turned into its index through
			// the provider built from the same list.
			return this.variableLabelProvider.propStringToInteger(flowItem.getProperty(propId));
		} else if (propId.equals("param.value.var.fieldname")) {
			String fieldName = flowItem.getProperty(propId);
			return this.variableFieldLabelProvider.propStringToInteger(fieldName);
		}
		// Ids that are not handled here yield null.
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
		IFlowItem flowItem = (IFlowItem)this.getModel();
		// The name is written through setName with no validity or uniqueness check in this method.
		if (propId.equals("Name")) {
			((FlowItem)this.getModel()).setName((String)val);
		}
		else if (propId.equals("param.value.constant")) {
			// The variable and field ids are passed along so constantSelected can act on them. The
			// expression is then blanked, so after this branch only the constant is set.
			this.constantSelected(propId, (String)val, 
					"param.value.varname", 
					"param.value.var.fieldname");
			flowItem.setProperty("param.value.expr", ""); //$NON-NLS-1$
		}
		else if (propId.equals("param.value.expr")) {
			// This mirrors the constant branch, except that the constant is blanked after the
			// expression is stored.
			this.constantSelected(propId, (String)val, 
					"param.value.varname", 
					"param.value.var.fieldname");
			flowItem.setProperty("param.value.constant", ""); //$NON-NLS-1$
		}
		else if (propId.equals("param.value.varname")) {
			// The chosen Integer index is resolved through the providers, with the field and
			// constant ids passed along. The expression is then blanked.
			this.variableSelected(this.variableLabelProvider, 
					this.variableFieldLabelProvider,
					propId, (Integer)val, 
					"param.value.var.fieldname", 
					"param.value.constant");
			flowItem.setProperty("param.value.expr", ""); //$NON-NLS-1$
		}
		else if (propId.equals("param.value.var.fieldname")) {
			// Picking only a field leaves the constant and the expression untouched here.
			this.variableFieldSelected(this.variableFieldLabelProvider, propId, (Integer)val);
		}
	}

	/**
	 * Returns text rendering of the flow item.
	 * 
	 * @return text rendering of the item
	 */
	public String getText() {
		PlatformObjectInParam item;
		StringBuffer sb = new StringBuffer();
		item = (PlatformObjectInParam)this.getFlowItem();

		sb.append("Object Input <");
		sb.append("name=\""); //$NON-NLS-1$
		if (item.getName().length() != 0)
			sb.append(item.getName());
		else
			sb.append("not set");
		sb.append("\", "); //$NON-NLS-1$
		sb.append("value=\""); //$NON-NLS-1$
		String tmp;
		// Short-circuit order means a constant wins over an expression. For example, constant ""
		// and expression "a+1" leaves tmp as "a+1". If both are empty, tmp is empty and control
		// falls through to the variable check.
		if((tmp = item.getProperty("param.value.constant")).length() != 0 ||
		   (tmp = item.getProperty("param.value.expr")).length() != 0) {
			sb.append(tmp);
		}
		else if ((tmp = item.getProperty("param.value.varname")).length() != 0) {
			// A variable with a field renders as name:field, e.g. value="caller:id".
			sb.append(tmp);
			String fld = item.getProperty("param.value.var.fieldname");
			if (fld.length() != 0) {
				sb.append(':');
				sb.append(fld);
			}
		} else
			sb.append("not set");
		sb.append("\">"); //$NON-NLS-1$
		return sb.toString();
	}
}
