/*
 * Edits a datetime flow item whose stored type code selects one of three functions: converting OD
 * date and time variables, converting a datetime string, or setting OD date and time variables.
 * The type decides the tree icon, which property rows addPropertyDescriptors offers, and how
 * getText renders the item. addPropertyDescriptors rebuilds the instance label providers, and
 * getItemPropertyValue and setItemPropertyValue use them to map stored variable and field names to
 * combo indexes and back, so it must run before them. Type codes in Datetime.FUNCTION_TYPES and
 * display names in the local FUNCTION_TYPES are paired by position.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Datetime;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The EditPart that edits the Datetime flow item type.
 */
public class DatetimeEditPart extends FlowItemTreeEditPart {

	/** The display names for the datetime function types */
	private static final String[] FUNCTION_TYPES = {
			"Convert OD Datetime Variables", "Convert Datetime String",
			"Set OD Datetime Variables" };
	/** The label provider for the datetime function type */
	private static final ComboBoxPropertySourceLabelProvider TYPE_LABEL_PROVIDER = new ComboBoxPropertySourceLabelProvider(
			"", FUNCTION_TYPES);

	/** The label provider for ComboBox variables */
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	/** The label provider for the ComboBox variable fields */
	private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
	/** The label provider for ComboBox destination variables */
	private ComboBoxPropertySourceLabelProvider destinationVariableLabelProvider;
	/** The label provider for the ComboBox destination variable fields */
	private ComboBoxPropertySourceLabelProvider destinationVariableFieldLabelProvider;
	/**
	 * The label provider for ComboBox destination variables for set OD datetime
	 * variables
	 */
	private ComboBoxPropertySourceLabelProvider destinationDateVariableLabelProvider;
	/**
	 * The label provider for ComboBox destination variables for set OD datetime
	 * variables
	 */
	private ComboBoxPropertySourceLabelProvider destinationTimeVariableLabelProvider;

	public DatetimeEditPart(Object model) {
		super(model);
	}

	/**
	 * Each of the three known type codes gets its own icon; an empty or unknown type falls back to
	 * date.png.
	 */
	@Override
	protected String getImagePath() {
		/** Get the flow item parameters */
		IFlowItem model = this.getFlowItem();
		String type = model.getProperty("type");

		/** Select the image based on the flow item */
		if (type.equals("strToDate"))
			return "dateconvert.png";
		else if (type.equals("varToDate"))
			return "dateconvertvar.png";
		else if (type.equals("setdatevar"))
			return "dateset.png";
		else
			return "date.png";
	}

	/**
	 * The type combo is always offered, and the other rows depend on the stored type. varToDate
	 * adds four rows (destination variable and field, source date and time variables), five in
	 * all. strToDate adds six, seven in all. setdatevar adds four, five in all. Any other
	 * non-empty code adds nothing beyond the type row.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		/** Get the flow item */
		IFlowItem model = (IFlowItem) this.getModel();
		String operationType = model.getProperty("type");

		/** Create the property descriptors */
		PropertyDescriptor descriptor = null;
		// Function is only the row label; the value behind it is the type code, translated by the
		// index-based getter and setter.
		String type = "Function";

		/** Select the type */
		descriptor = new ComboBoxPropertyDescriptor("type", type,
				FUNCTION_TYPES);
		((ComboBoxPropertyDescriptor) descriptor)
				.setLabelProvider(TYPE_LABEL_PROVIDER);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The type of datetime function");
		list.add(descriptor);
		// With no type chosen only the function combo shows, and the instance label providers keep
		// what they held before, which is null on a first call.
		if (operationType.equals(""))
			return;

		/** Get the query parameters */
		String srcVarId = model.getProperty("sourceVarId");
		String destVarId = model.getProperty("destVarId");
		String[] variables = this.getProjectVariables();
		// Field choices follow the source variable stored at this moment, so they list the fields
		// of the variable selected when the sheet was built.
		String[] fields = this.getVariableFields(srcVarId);
		String[] destVariables = this.getSettableProjectVariables();
		// Destination rows draw only on the settable variables and their settable fields, not the
		// full project list used for sources.
		String[] destVarFields = getSettableVariableFields(destVarId);

		/** Create the OD datetime destination variable lists */
		String[] destDateVariables = this.getSettableProjectVariables();
		// The date and time destination lists are separate fetches of the same settable variables,
		// each backing its own label provider below.
		String[] destTimeVariables = this.getSettableProjectVariables();

		/** Create the label providers */
		variableLabelProvider = new ComboBoxPropertySourceLabelProvider("",
				variables);
		variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(
				"", fields);
		destinationVariableLabelProvider = new ComboBoxPropertySourceLabelProvider(
				"", destVariables);
		destinationVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(
				"", destVarFields);
		destinationDateVariableLabelProvider = new ComboBoxPropertySourceLabelProvider(
				"", destDateVariables);
		destinationTimeVariableLabelProvider = new ComboBoxPropertySourceLabelProvider(
				"", destTimeVariables);

		/** Add the To Variable and To Variable Field property setters */
		if (operationType.equals("varToDate")
				|| operationType.equals("strToDate")) {
			String toVariable = "To Variable";
			String toVariableField = "To Variable Field";

			descriptor = new ComboBoxPropertyDescriptor("destVarId",
					toVariable, destVariables);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.destinationVariableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The destination variable");
			list.add(descriptor);
			descriptor = new ComboBoxPropertyDescriptor("destFieldId",
					toVariableField, destVarFields);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.destinationVariableFieldLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The destination variable fields");
			list.add(descriptor);

		}

		/** Add OD date source */
		if (operationType.equals("varToDate")) {
			String sourceDateVar = "From OD Date Variable";

			descriptor = new ComboBoxPropertyDescriptor(
					"sourceDateVarId", sourceDateVar, variables);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.variableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The source OD date variable");
			list.add(descriptor);

			String sourceTimeVar = "From OD Time Variable";
			descriptor = new ComboBoxPropertyDescriptor(
					"sourceTimeVarId", sourceTimeVar, variables);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.variableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The source OD date variable");
			list.add(descriptor);

		}

		/** Set source constant datetime string properties */
		if (operationType.equals("strToDate")) {
			String format = "Datetime String Format";
			descriptor = new TextPropertyDescriptor("datetimeformat",
					format);
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The source constant datetime string format");
			list.add(descriptor);

			String name = "From Constant String";
			descriptor = new TextPropertyDescriptor("sourceConstant", name);
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The source constant datetime string");
			list.add(descriptor);
		}

		/** Set OD datetime variable properties */
		if (operationType.equals("setdatevar")) {
			String toVariable = "To OD Date Variable";
			String toTimeVariable = "To OD Time Variable";
			
			descriptor = new ComboBoxPropertyDescriptor("destDateVarId",
					toVariable, destDateVariables);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.destinationVariableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The destination OD date variable");
			list.add(descriptor);
			descriptor = new ComboBoxPropertyDescriptor("destTimeVarId",
					toTimeVariable, destTimeVariables);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.destinationVariableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The destination OD time variable");
			list.add(descriptor);
		}

		// String conversion and setting OD variables both read a source variable with an optional
		// field.
		if (operationType.equals("strToDate")
				|| operationType.equals("setdatevar")) {
			String name = "From Variable";
			descriptor = new ComboBoxPropertyDescriptor("sourceVarId", name,
					variables);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.variableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The source variable");
			list.add(descriptor);
			String fieldName = "From Variable Field";
			descriptor = new ComboBoxPropertyDescriptor("sourceFieldId",
					fieldName, fields);
			((ComboBoxPropertyDescriptor) descriptor)
					.setLabelProvider(this.variableFieldLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The source variable fields");
			list.add(descriptor);
		}

	}

	/**
	 * Each id first reads its stored string. Combo ids return the index their label provider maps
	 * it to, text ids return the string itself, and unknown ids fall through to the base class.
	 */
	@Override
	protected Object getItemPropertyValue(String propId) {
		/** Get the flow item parameters */
		IFlowItem model = (IFlowItem) this.getModel();
		String value = model.getProperty(propId);

		/** Handle the parameter */
		if (propId.equals("type")) {
			// The stored type code is matched against Datetime.FUNCTION_TYPES and its position is
			// returned as the combo index; an empty or unknown code gives -1.
			for (int i = 0; i < Datetime.FUNCTION_TYPES.length; i++)
				if (value.equals(Datetime.FUNCTION_TYPES[i]))
					return new Integer(i);
			return new Integer(-1);
		}
		if (propId.equals("destVarId")) {
			return this.destinationVariableLabelProvider
					.propStringToInteger(value);
		}
		if (propId.equals("destFieldId")) {
			return this.destinationVariableFieldLabelProvider
					.propStringToInteger(value);
		}
		if (propId.equals("sourceDateVarId")) {
			return this.variableLabelProvider.propStringToInteger(value);
		}
		if (propId.equals("sourceTimeVarId")) {
			return this.variableLabelProvider.propStringToInteger(value);
		}
		if (propId.equals("sourceVarId")) {
			return this.variableLabelProvider.propStringToInteger(value);
		}
		if (propId.equals("sourceFieldId")) {
			return this.variableFieldLabelProvider.propStringToInteger(value);
		}
		if (propId.equals("sourceConstant")) {
			return value;
		}
		if (propId.equals("datetimeformat")) {
			return value;
		}
		if (propId.equals("destDateVarId")) {
			return this.destinationDateVariableLabelProvider
					.propStringToInteger(value);
		}
		if (propId.equals("destTimeVarId")) {
			return this.destinationTimeVariableLabelProvider
					.propStringToInteger(value);
		}

		return super.getItemPropertyValue(propId);
	}

	/**
	 * Combo values arrive as Integer indexes and are passed to inherited helpers together with the
	 * provider that maps them back to names.
	 */
	@Override
	protected void setItemPropertyValue(String propId, Object value) {
		/** Get the flow item parameters */
		IFlowItem model = (IFlowItem) this.getModel();

		/** Set the selected actions */
		if (propId.equals("type")) {
			// The combo index picks the type code at the same position in Datetime.FUNCTION_TYPES.
			model.setProperty(propId, Datetime.FUNCTION_TYPES[((Integer) value)
					.intValue()]);
		} else if (propId.equals("destVarId")) {
			// Selecting a variable also passes its field provider and field id so the helper can
			// act on the dependent field row; no constant property is paired here, hence the null.
			this.variableSelected(this.destinationVariableLabelProvider,
					this.destinationVariableFieldLabelProvider, propId,
					(Integer) value, "destFieldId", null);
		} else if (propId.equals("destFieldId")) {
			this.variableFieldSelected(this.destinationVariableFieldLabelProvider,
					propId, (Integer) value);
		} else if (propId.equals("sourceDateVarId")) {
			// The OD date and time sources are single variables with no field, so they go through
			// the field-style helper with the variable provider.
			this.variableFieldSelected(this.variableLabelProvider, propId,
					(Integer) value);
		} else if (propId.equals("sourceTimeVarId")) {
			this.variableFieldSelected(this.variableLabelProvider, propId,
					(Integer) value);
		} else if (propId.equals("sourceVarId")) {
			this.variableSelected(this.variableLabelProvider,
					this.variableFieldLabelProvider, propId,
					(Integer) value, "sourceFieldId", null);
		} else if (propId.equals("sourceFieldId")) {
			this.variableFieldSelected(this.variableFieldLabelProvider, propId,
					(Integer) value);
		} else if (propId.equals("destDateVarId")) {
			this.variableFieldSelected(
					this.destinationDateVariableLabelProvider, propId,
					(Integer) value);
		} else if (propId.equals("destTimeVarId")) {
			this.variableFieldSelected(
					this.destinationTimeVariableLabelProvider, propId,
					(Integer) value);
		} else {
			// The remaining ids come from text descriptors and are stored as plain strings.
			model.setProperty(propId, (String) value);
		}

	}

	/**
	 * Builds the tree label from the display name paired with the stored type code, followed by a
	 * per-type summary of sources and targets.
	 */
	@Override
	public String getText() {
		/** Initialize */
		IFlowItem model = this.getFlowItem();
		String type = model.getProperty("type");
		// An empty type shows a prompt instead of a summary.
		if (type.length() == 0)
			return "<Select datetime function>";
		StringBuilder sb = new StringBuilder();
		// The display name is appended only when the code is found. A non-empty unknown code also
		// matches none of the branches below, so the label ends up empty.
		for (int i = 0; i < Datetime.FUNCTION_TYPES.length; i++)
			if (type.equals(Datetime.FUNCTION_TYPES[i])) {
				sb.append(FUNCTION_TYPES[i]);
				break;
			}

		String destVarName = model.getProperty("destVarId");
		String destFieldName = model.getProperty("destFieldId");
		String sourceVarName = model.getProperty("sourceVarId");
		String sourceFieldName = model.getProperty("sourceFieldId");

		/** 1: VarToDate */
		if (type.equals("varToDate")) {
			String srcDDDateVar = model.getProperty("sourceDateVarId");
			String srcDDTimeVar = model.getProperty("sourceTimeVarId");
			sb.append(" <From: ");
			sb.append(srcDDDateVar);
			sb.append(" ");
			sb.append(srcDDTimeVar);
			sb.append(" ");
			sb.append("To: ");
			sb.append(destVarName);
			if (destFieldName != null && destFieldName.length() > 0)
				sb.append(":").append(destFieldName);
			sb.append(">");
		}

		/** 2: Convert Datetime String */
		if (type.equals("strToDate")) {
			String constant = model.getProperty("sourceConstant");
			String format = model.getProperty("datetimeformat");

			sb.append(" <From: ");
			// The source variable is shown whenever it is not null, even if empty, and a non-empty
			// constant follows it in double quotes. With an empty variable, constant abc, format F
			// and destination V, this gives <From: "abc" Format: F To: V>.
			if (sourceVarName != null) {
				sb.append(sourceVarName);
				if (sourceFieldName != null && sourceFieldName.length() > 0)
					sb.append(":").append(sourceFieldName);

			}
			if (constant != null && constant.length() > 0) {
				sb.append("\"");
				sb.append(constant);
				sb.append("\"");
			}
			sb.append(" Format: ");
			if (format != null && format.length() > 0)
				sb.append(format);
			sb.append(" To: ");
			sb.append(destVarName);
			if (destFieldName != null && destFieldName.length() > 0)
				sb.append(":").append(destFieldName);
			sb.append(">");
		}

		/** 3: Set Datetime Variables */
		if (type.equals("setdatevar")) {
			// Targets come first, then the source: date variable D, time variable T and source S
			// with field F give <D T = S:F>.
			sb.append(" <");
			String destDDDateVar = model.getProperty("destDateVarId");
			String destDDTimeVar = model.getProperty("destTimeVarId");
			sb.append(destDDDateVar);
			sb.append(" ");
			sb.append(destDDTimeVar);
			sb.append(" = ");
			sb.append(sourceVarName);
			if (sourceFieldName != null && sourceFieldName.length() > 0)
				sb.append(":").append(sourceFieldName);
			sb.append(">");
		}
		return sb.toString();
	}

}
