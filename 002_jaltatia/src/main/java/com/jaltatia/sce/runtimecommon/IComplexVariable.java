package com.jaltatia.sce.runtimecommon;

/**
 * Provides support for complex variable types.
 * <p>
 * The interface is used to facilitate complex structured variables that hold
 * many IVariableField implementations. 
 */
public interface IComplexVariable {

	/**
	 * The name is the field name inside the structure, without the variable name.
	 */
	public IVariableField getField(final String name);
	
	public IVariableField[] getFields();
	
	public String[] getFieldNames();

}
