/*
 * Holds a variable name and an optional field name, parsed from or written as "var:field".
 */
package com.jaltatia.sce.runtimecommon;

public class VariableName {

	private String varName;
	private String fieldName;	
	
	public VariableName(String varName, String fieldName) {
		this.varName = varName;
		// An empty field name is stored as null, so toString prints just the variable name.
		if (fieldName != null)
		{
			if (fieldName.length()==0)
			{
				this.fieldName = null;
			}
			else
			{
				this.fieldName = fieldName;
			}
		}
		
	}
	
	public VariableName(String name) {
		// The split happens at the first colon. "order:total" gives var "order" and field "total",
		// while "x:" keeps an empty field and prints back as "x:".
		int index = name.indexOf(':');
		if (index != -1) {
			this.varName = name.substring(0, index);
			this.fieldName = name.substring(index + 1);
		}
		else {
			this.varName = name;
			this.fieldName = null;
		}
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public String getVarName() {
		return varName;
	}
	
	@Override
	public String toString() {
		if(fieldName!=null)
		{
			return varName+":"+fieldName;
		}
		else
		{
			return varName;
		}
	}
}
