package com.jaltatia.vp.admin.variables.ui;

import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.variables.ui.extensions.ComplexVariableFieldEditPartExtension;
import com.jaltatia.vp.admin.variables.IAdminVariable;
import com.jaltatia.vp.admin.variables.VariableTypeMap;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Property-sheet edit part for one field of a complex variable, which adds admin-specific
 * properties and validation.
 */
public class AdminComplexVariable extends ComplexVariableFieldEditPartExtension implements IAdminVariable
{	
	private VariableTypeMap type;
	/** The data types the sheet offers, chosen with the property descriptors. */
	private String[] typesToSupport = IAdminVariable.VAR_TYPES;

	/**
	 * Returns values for the property sheet, turning missing enum values into 0.
	 */
	protected Object getItemPropertyValue(String propId) 
	{
		if (propId.equals("IsMandatory")
				|| propId.equals("VarType")) 
		{
			EditPart parent = this.getParent();
			if (parent != null) {
				IComplexVariableInfo var =	(IComplexVariableInfo) getParent().getModel();
				
				String name = (String) this.getModel();
				Object value = var.getFieldAsVariable(name).getProperty(propId);
				if (value == null || value.toString().equals("")) {
					// Absent or empty values for IsMandatory and VarType are reported as index 0,
					// so the enum editors always land on their first entry instead of being given
					// null or "".
					return new Integer(0);
				}
			}
		}

		return super.getItemPropertyValue(propId);
	}
	/**
	 * Validates a property change, and only then passes it to the superclass to store.
	 */
	protected void setItemPropertyValue(String propId, Object value) 
	{
		if (propId.equals("VarType")) 
		{
			int iType = (Integer) value;
			// The stored value is an index into the type list offered for the project.
			this.type = VariableTypeMap.resolveType(typesToSupport[iType]);
			
			IVariableInfo variableInfo = (IVariableInfo)getAdapter(IVariableInfo.class);
			
			//performing data validation
			String errorMsg = AdminVariable.validateDefaultValue(this.type, variableInfo, null, "", propId);
			// A non-empty message rejects the type change: the dialog is shown and the property is
			// left unchanged.
			if (errorMsg.length() > 0) {
				MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", errorMsg);
				return;
			}
		}
		Shell shell = null;
		try
		{
			// Getting the shell can throw once the viewer control is disposed; shell then stays
			// null and validateInput receives null.
			shell = getViewer().getControl().getShell();
		}catch(Exception ex){
			//TODO: add log that control is disposed and shell is not relevant any more.
		}
		
		// Every property, VarType included, goes through the common input validation before it is
		// stored.
		if (! AdminVariable.validateInput(propId, value, (IVariableInfo)getAdapter(IVariableInfo.class), shell )  )
		{
			return;
		}
		
		super.setItemPropertyValue(propId, value);
	}
	
	/**
	 * Builds the property list: the type-specific validation fields, then the default value,
	 * description, order and mandatory flag.
	 */
	public void addExtensionPropertyDescriptors(List<IPropertyDescriptor> list) {
		IVariableInfo varInfo = (IVariableInfo) this
				.getAdapter(IVariableInfo.class);

		if (varInfo != null) {
			String varType = varInfo
					.getProperty("VarType");
			if (varType != null) {
				// The type is refreshed from the model here so the type-specific descriptors below
				// match the stored VarType; if VarType is missing, the type from an earlier call
				// is kept.
				this.type = VariableTypeMap.resolveType(varType);
			}

			// Add descriptor for the DisplayName property
			addTextPropertyDescriptor(list, "DisplayName",
					"Display Name");

			// Add descriptor for the Complex Variable value type.
			typesToSupport = IAdminVariable.VAR_TYPES;
			IProject project = this.getProject();
			try 
			{
				// Web and message-flow projects offer the reduced WEB_VAR_TYPES list; if the
				// nature check fails, the full VAR_TYPES list stays.
				if (project.hasNature("com.jaltatia.sce.core.webnature")
						|| project.hasNature("com.jaltatia.sce.core.messageflownature")) 
				{
					typesToSupport = IAdminVariable.WEB_VAR_TYPES;
				}
			} 
			catch (CoreException e) {
				//Do nothing
			}

			// This editor's selection is the index that setItemPropertyValue receives.
			addEnumPropertyDescriptor(list, "VarType",
					typesToSupport, "Data Type");

			// Add Minimum and Maximum Length
			if (this.type == VariableTypeMap.STRING) 
			{
				addTextPropertyDescriptor(list, "valid.minlen",
					"Min Length");
				addTextPropertyDescriptor(list, "valid.maxlen",
						"Max Length");
			}

			else if (this.type == VariableTypeMap.INTEGER) 
			{
				// Min value
				addTextPropertyDescriptor(list, "valid.min", "Minimum value");
				// Max value
				addTextPropertyDescriptor(list, "valid.max", "Maximum value");
			}

			else if (this.type == VariableTypeMap.FLOAT) 
			{
				// Min value
				addTextPropertyDescriptor(list, "valid.min", "Minimum value");
				// Max value
				addTextPropertyDescriptor(list, "valid.max", "Maximum value");
				// Precision
				addTextPropertyDescriptor(list, "valid.float",
						"Precision");
			}

			else if (this.type == VariableTypeMap.DATE) 
			{
				// Date variable specific properties
				// Date format
				addTextPropertyDescriptor(list, "valid.date", "Date Format");
			}

			else if (this.type == VariableTypeMap.TIME) 
			{
				// Time variable specific properties
				// Time format
				addTextPropertyDescriptor(list, "valid.time", "Time Format");
			}

			else if (this.type == VariableTypeMap.DATETIME) 
			{
				// Datetime variable specific properties
				// Date format
				addTextPropertyDescriptor(list, "valid.date", "Date Format");
				// Time format
				addTextPropertyDescriptor(list, "valid.time", "Time Format");
			}

			else if (this.type == VariableTypeMap.FILE) 
			{
				// File variable specific properties
				// file format
				addTextPropertyDescriptor(list, "valid.file", "File Extension");
			}

			else if (this.type == VariableTypeMap.LIST) 
			{
				// list variable specific properties
				addTextPropertyDescriptor(list, "valid.list", "Comma-delimited Values");
			}
			
			else if (this.type == VariableTypeMap.COMBO) 
			{
				// combo variable specific properties
				addTextPropertyDescriptor(list, "valid.COMBO", "Comma-delimited Values");
			}

			// Add the Default Value
			if (this.type == VariableTypeMap.BOOLEAN) 
			{
				// The property key is spelled "DefaltValue" in every branch; it must keep exactly
				// this spelling to match the stored property.
				addEnumPropertyDescriptor(list,
						"DefaltValue", ALLOW_BOOLEANS,
						"Default Value");
			}
			else if (this.type == VariableTypeMap.FILE) 
			{
				addTextPropertyDescriptor(list,
						"DefaltValue", "Default Value (URL)");
			}
			else if (this.type == VariableTypeMap.LIST) 
			{
				addTextPropertyDescriptor(list,
						"DefaltValue", "Default Value (comma-delimit multiple values)");
			}
			else if (this.type == VariableTypeMap.COMBO) 
			{
				addTextPropertyDescriptor(list,
						"DefaltValue", "Default Value (choose one from the list above)" );
			}
			else 
			{
				addTextPropertyDescriptor(list,
						"DefaltValue", "Default Value");
			}
			
			
			//Add the Description property
			addTextPropertyDescriptor(
					list, 
					"Description", 
					"Description");
			
			

			// Add the OrderID property
			addTextPropertyDescriptor(list, "OrderID",
					"Order");
			// Add the Mandatory property
			addEnumPropertyDescriptor(list,
					"IsMandatory", ALLOW_BOOLEANS,
					"Mandatory");
		}
	}
}
