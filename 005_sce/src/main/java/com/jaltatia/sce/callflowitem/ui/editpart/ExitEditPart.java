/*
 * Edits an exit flow item's threshold, which is either an integer constant or a project variable
 * with an optional field. addPropertyDescriptors builds the two label providers that the getter
 * and setter use to map variable and field names to combo indexes, so it must run first. Inherited
 * helpers store a constant or variable choice and are also given the ids of the related rows.
 * getText renders the threshold from whichever source is set, or 0 when neither is.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The EditPart that edits the Exit flow item type.
 */
public class ExitEditPart extends FlowItemTreeEditPart {

	/** The label provider for ComboBox properties */
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;

	/** The label provider for ComboBox property fields */
	private ComboBoxPropertySourceLabelProvider thresholdVarFieldLabelProvider;

	/**
	 * Constructor
	 */
	public ExitEditPart(Object model) {
		super(model);
	}

	@Override
	protected String getImagePath() {
		return "exit.gif";
	}

	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		PropertyDescriptor descriptor = null;
		// Field choices depend on the threshold variable stored at this moment, so they list that
		// variable's fields.
		String[] variables = this.getProjectVariables();
		String thresholdVarId = this.getFlowItem().getProperty(
				"threshold.var");
		String[] thresholdVarFields = this.getVariableFields(thresholdVarId);

		variableLabelProvider = new ComboBoxPropertySourceLabelProvider("",
				variables);

		thresholdVarFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(
				"", thresholdVarFields);

		/** Threshold */
		String propDisplay = "Threshold";
		// The constant threshold is edited as free text and only checked when the setter receives
		// it.
		descriptor = new TextPropertyDescriptor("ActivateIteration",
				propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor
				.setDescription("The number of times to handle the event regularily before terminating the session.");
		list.add(descriptor);

		propDisplay = "Threshold Variable";
		descriptor = new ComboBoxPropertyDescriptor(
				"threshold.var", propDisplay, variables);
		((ComboBoxPropertyDescriptor) descriptor)
				.setLabelProvider(this.variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor
				.setDescription("The name of the variable that contains the threshold value.");
		list.add(descriptor);

		propDisplay = "Threshold Variable Field";
		descriptor = new ComboBoxPropertyDescriptor(
				"threshold.field", propDisplay, thresholdVarFields);
		((ComboBoxPropertyDescriptor) descriptor)
				.setLabelProvider(this.thresholdVarFieldLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor
				.setDescription("The name of the variable field that contains the threshold value if the variable is a complex variable.");
		list.add(descriptor);

	}

	/**
	 * The constant comes back as its stored string, and the variable and field come back as combo
	 * indexes from their providers; any other id gives null.
	 */
	@Override
	protected Object getItemPropertyValue(String propId) {
		/** Threshold simple text editors */
		if (propId.equals("ActivateIteration")) {
			/** Get the flow item parameters */
			return this.getFlowItem().getProperty(propId);
		} else if (propId.equals("threshold.var")) {
			String varName = this.getFlowItem().getProperty(propId);
			return this.variableLabelProvider.propStringToInteger(varName);
		} else if (propId.equals("threshold.field")) {
			String fieldName = this.getFlowItem().getProperty(propId);
			return this.thresholdVarFieldLabelProvider
					.propStringToInteger(fieldName);
		}
		return null;
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value) {
		/** Handle the constant thresholds */
		if (propId.equals("ActivateIteration")) {
			// Only whole numbers of zero or more are passed on. For example, "5" reaches
			// constantSelected, while "-1" and "abc" both end in the error dialog and nothing is
			// stored.
			try {
				int i = Integer.parseInt((String) value);
				if (i < 0)
					throw new NumberFormatException();
				// The helper is given the variable and field ids alongside the constant.
				this.constantSelected(propId, (String) value,
						"threshold.var",
						"threshold.field");
			} catch (NumberFormatException e) {
				MessageDialog
						.openError(
								this.getViewer().getControl().getShell(),
								"Illegal value",
								"The threshold value must ben an integer greater than or equal to zero.");
			}
		} else if (propId.equals("threshold.var")) {
			// Selecting a variable names both the field id and the constant id so the helper can
			// act on both related rows.
			this.variableSelected(this.variableLabelProvider,
					this.thresholdVarFieldLabelProvider, propId,
					(Integer) value, "threshold.field",
					"ActivateIteration");
		} else if (propId.equals("threshold.field")) {
			// A field choice is stored through its own provider, mapping the index back to a field
			// name of the variable that was selected when the sheet was built.
			this.variableFieldSelected(this.thresholdVarFieldLabelProvider,
					propId, (Integer) value);
		}
	}

	@Override
	public String getText() {
		StringBuilder sb = new StringBuilder("Exit <threshold=\"");
		// With neither a constant nor a variable set, the label reads Exit <threshold="0">.
		// Otherwise the inherited helper builds the threshold text from the constant, variable and
		// field ids.
		if (this.getFlowItem().getProperty("ActivateIteration")
				.length() == 0
				&& this.getFlowItem().getProperty(
						"threshold.var").length() == 0)
			sb.append(0);
		else
			appendVarOrConstantToLabel(sb, "ActivateIteration",
					"threshold.var", "threshold.field");
		sb.append("\">");
		return sb.toString();
	}
}
