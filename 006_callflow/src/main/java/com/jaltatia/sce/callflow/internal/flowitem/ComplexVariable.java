/*
 * Models a structured variable whose children are its fields and keeps field names unique. Adding
 * a child renames it until no existing field matches, ignoring case. Removing a field and renaming
 * the variable both pass the change to the root item, which the code casts to Data.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;

public class ComplexVariable extends FlowItem
{
	static final Class[] CHILD_TYPES = new Class[] { ComplexVariableField.class };
	private boolean copy;

	public boolean isCopy()
	{
		return this.copy;
	}

	public void setCopy(boolean copy)
	{
		this.copy = copy;
	}

	protected Class[] getSupportedChildTypes()
	{
		return CHILD_TYPES;
	}

	/**
	 * Case is ignored, so "Amount" and "amount" count as the same field.
	 */
	public boolean fieldExists(String fieldName) {
		for (IFlowItem child: getChildren()){
			if (fieldName.equalsIgnoreCase(child.getProperty("Name")))
				return true;			
		}		    
		return false;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IFlowItem#removeChild(com.jaltatia.sce.callflow.IFlowItem)
	 */
	public void removeChild(IFlowItem child)
	{
		super.removeChild(child);
		String variableName = getProperty("Name");
		String fieldName = child.getProperty("Name");
		((Data)getRoot()).removeVariableField(variableName, fieldName);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IFlowItem#addChild(com.jaltatia.sce.callflow.IFlowItem)
	 */
	public void addChild(IFlowItem child)
	{
		String fieldName = child.getProperty("Name");
		int i = 1;
		// The counter is appended to the previous attempt, not to the base name. For example,
		// adding "id" when "id" and "id1" exist tries "id1", then "id12".
		while(fieldExists(fieldName)) {
			fieldName = fieldName + i++;
		}		    
		child.setProperty("Name", fieldName);
    
		super.addChild(child);
	}


	public void setProperty(String propertyName, String value)
	{
		String oldName = getName();
		super.setProperty(propertyName, value);
		// The old name is read before the update. The root is told only for a real change from a
		// non-empty name, and only when a root exists, with the new name passed first.
		if ((propertyName.equals("Name")) && (oldName != null) && (oldName.length() > 0) && (!(oldName.equals(value)))) {
			if ((getRoot()!= null)) {
			    ((Data)getRoot()).renameVariable(value, oldName);
			}
		}
	}

}
