/*
 * Represents one field of a structured variable. When its name changes while it has a parent, it
 * asks the root Data item to rename the field under the parent's variable name.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

public class ComplexVariableField extends FlowItem {

	public static final String PROP_VALUE = "value";
			
public void setProperty(String propertyName, String value)
	{
		String oldFieldName = this.getName();
		super.setProperty(propertyName, value);
		
		// A field with no parent yet skips the rename notice.
		if (this.getParent() ==null) return;
		
		if ((propertyName.equals("Name")) && (oldFieldName != null) && (oldFieldName.length() > 0) && (!(oldFieldName.equals(value)))) {
			
			String variableName= this.getParent().getProperty("Name");

			((Data)getRoot()).renameVariableField(variableName, value, variableName, oldFieldName);
		}
	}
}
