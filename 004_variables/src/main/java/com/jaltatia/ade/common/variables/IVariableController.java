package com.jaltatia.ade.common.variables;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Every name passed here may be simple ("var") or complex ("var:field"); the part after the first
 * colon is the field name.
 */
public interface IVariableController extends IAdaptable {

/**
 * Retrieves all the variables in the project that have the specified variable name.
 * 
 * 
 * @param varName the variable name (use the getVariableNames method to obtain a list of variable names)
 * @return the list of {@link IVariable}s that have the same variable name
 */
public abstract Collection<IVariable> getVariable(String varName);
/**
 * Retrieve all variables in the project.
 * 
 * @return the collection of project variables
 */
public abstract Collection<IVariable> getVariables();
/**
 * Retrieve an array of all unique variable names in the project. To retrieve additional information 
 * about a variable including value and variable fields, use the getVariable method.
 * 
 * @return an array of all unique variable names in the project
 */
public abstract String[] getVariableNames();

/**
 * Adds a single variable to the project. The variable name may not contain any periods
 * unless the variable is a complex variable, in which the format should be var-name:var-field-name.
 * 
 * @param name
 * @param type
 * @param value
 * @param factoryID 
 * @return the <code>IVariable</code> instance that was added to the project
 * @throws VariablesException if the variable name is illegal, the type is illegal or the variable already exists
 */
public abstract IVariable addVariable(String name, String type, String value, VariableEditPolicy[] editPolicies, String factoryID) throws VariablesException;

/**
 * Adds a single or multiple variables to the project. Each variable name may not contain any periods
 * unless the variable is a complex variable, in which the format should be var-name:var-field-name.
 * 
 * @param name
 * @param type
 * @param value
 * @param factoryID
 * @return the collection of <code>IVariable</code> instances that were added to the project
 * @throws VariablesException if the variable name is illegal, the type is illegal or the variable already exists
 */
public abstract Collection<IVariable> addVariables(String[] name, String[] type, String[] value, VariableEditPolicy[] editPolicies, String factoryID) throws VariablesException;

/**
 * The old variable and the new variable's name parts must be greater than 0 length.
 * If both denote complex variables (that is, the old and new names contain a ':')
 * then the old variable must exist. If the new variable
 * indicates a simple variable but the variable exists already (as a complex or simple variable)
 * a VariableException will be thrown. For example, renaming from oldvar to oldvar:field will
 * throw an exception. Additionally, if a variable type mismatch occurs, a VariableException
 * will be thrown.
 * 
 * <pre>
 *      old 		new
 *      -----------------
 * Error	var		var
 * Error	var		var:new
 * Error	var:fld	    var
 * OK		var:fld1	var:fld2
 * </pre>
 * 
 * @param varName
 * @param newName
 * @throws VariablesException
 */
public abstract Collection<IVariable> renameVariable(String varName, String newName) throws VariablesException;

/**
 * Copies the specified variable. Throws an exception if the variable to copy does not exist or
 * the new variable name already exists in the project.
 * 
 * @param varName the variable name of the variable to copy
 * @param newVarName the name of the new variable
 * @return a collection of new variables
 * 
 * @throws VariablesException
 */
public abstract Collection<IVariable> copyVariable(String varName, String newVarName) throws VariablesException;

/**
 * Copies the specified variable. Throws an exception if the variable to copy does not exist or
 * the new variable name already exists in the project. If editPolicies are specified, then the
 * existing edit policies will be overwritten. 
 * 
 * @param varName the variable name of the variable to copy
 * @param newVarName the name of the new variable
 * @param editPolicies the list of the edit policies that should be set in the copied variable--if 
 * null, then the edit policies are copied from the one being copied.
 * 
 * @return a collection of new variables
 * 
 * @throws VariablesException
 */
public abstract Collection<IVariable> copyVariable(String varName, String newVarName, VariableEditPolicy[] editPolicies) throws VariablesException;

/**
 * A name without a colon removes every field of that variable, and fails unless every field allows
 * deletion; a name with a colon removes just that one field.
 */
public abstract void deleteVariable(String varName) throws VariablesException;

/**
 * The variable name must be available in the project. If the variable is a complex variable and
 * only the variable name is specified (e.g., "var" instead of "var:name") then the value cannot be 
 * set and the user should specific the field name.
 * 
 * @param variableName
 * @param value
 * @throws VariablesException
 */
public abstract void setVariableValue(String variableName, String value) throws VariablesException;

/**
 * Sets a variable property within the variable; if the property value is null or empty, the property
 * will be deleted from the variable. If the operation is successful, the result will indicate if a change was made.
 *    
 * 
 * @param variableName current variable name
 * @param propertyId unique name of property
 * @param propertyValue value to set the property to
 * @return <b>true</b> if the operation successfully changed the value, <b>false</b> if no changes were made 
 * @throws VariablesException
 */
public abstract boolean setVariableProperty(String variableName, String propertyId, String propertyValue) throws VariablesException;

/**
 * Changes the type of an existing variable. If the variable does not exist, an
 * exception is thrown.
 * 
 * @param variableName current variable name
 * @param type        new variable type
 * @param factoryid  new variable factory id
 * @param editPolicies The new set of editpolicies that should be used.  A null value means to use the existing
 * policies.
 * 
 * @return <b>true</b> once the type has been changed
 *       
 * @throws VariablesException if the variable does not exist in the project
 */
public boolean changeVariableType(String variableName, String type, String factoryID, VariableEditPolicy[] editPolicies) throws VariablesException;
}
