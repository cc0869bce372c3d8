package com.jaltatia.sce.callflow;

/**
 * Interface that can be implements by flow items that
 * create implicit variable references.
 * 
 */
public interface IImplicitVariableField {

	/**
	 * @return the field name for the implicit field
	 */
	public String getFieldName();
	
	/**
	 * @return the implicit variable that this field
	 * references
	 */
	public IImplicitVariable getVariable();
}
