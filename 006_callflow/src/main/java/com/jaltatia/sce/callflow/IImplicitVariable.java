package com.jaltatia.sce.callflow;

import com.jaltatia.sce.core.ResourceReference;

/**
 * Interface that can be implements by flow items that
 * create implicit variables.
 * 
 */
public interface IImplicitVariable {

	/**
	 * @return a ResourceReference uniquely identifying
	 * this implicit variable
	 */
	public ResourceReference getImplicitVariableReference();
	
	/**
	 * Return the implicit variable type
	 * Note: if this returns null then this is not a variable
	 * @return
	 */
	public String getVariableType();
	
	/**
	 * @return the list of defined fields
	 */
	public String[] getFields();
	
	/**
	 * @return the variable name
	 */
	public String getVariableName();

}
