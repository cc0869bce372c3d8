package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariablesException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides the capabilities for a resource to keep its variables up to date and handle events related.
 *
 */
public interface IVariableResourceProvider extends IJaltatiaResourceProvider
{
	/**
	 * Create a simple variable in the specified project. 
	 * 
	 * @param project the project to create the variable into
	 * @param varName the name of the variable
	 * @param ownerID the owner of the variable
	 * @param factoryID the variable factory ID
	 * @param editPolicies edit policies for the variable
	 * @param defaultValue the default value, or null to use the default default value
	 * @param monitor progress monitor for transaction batching
	 * @return the variable info of the created variable
	 * @throws VariablesException
	 */
	public ISimpleVariableInfo createSimpleVariable(
			final IProject project, final String varName, final String datatype,
			final String ownerID, final String factoryID,
			final VariableEditPolicy[] editPolicies, final String defaultValue,
			final IProgressMonitor monitor) throws VariablesException;

	/**
	 * Create a complex variable in the specified project. 
	 * 
	 * @param project the project to create the variable into
	 * @param varName the name of the variable
	 * @param ownerID the owner of the variable
	 * @param editPolicies edit policies for the variable
	 * @param defaultValue the default value, or null to use the default default value
	 * @param monitor progress monitor for transaction batching
	 * @return the variable info of the created variable
	 * @throws VariablesException
	 */
	public IComplexVariableInfo createComplexVariable(
			final IProject project, final String varName,
			final String[] fieldNames, final String fieldType,
			final String ownerID, final String[] fieldOwnerIDs,
			final VariableEditPolicy[] editPolicies, final String defaultValue,
			final IProgressMonitor monitor) throws VariablesException;

	/**
	 * Add a field to a complex variable. 
	 * 
	 * @param project the project containing the variable
	 * @param variableName the complex variable name
	 * @param fieldName the field name to add
	 * @param fieldOwner the field owner name
	 * @param ownerID the name of the owner of the variable
	 * @param factoryID the variable factory id
	 * @param editPolicies edit policies for the variable
	 * @param defaultValue default value for the field
	 * @param monitor progress monitor for transaction batching
	 * @return variable info object for the newly added field
	 * @throws VariablesException
	 */
	public IComplexVariableInfo addVariableField(
			final IProject project, final String variableName, 
	        final String fieldName, final String fieldOwner, final String ownerID, 
	        final String factoryID, final VariableEditPolicy[] editPolicies, 
	        final String defaultValue, final IProgressMonitor monitor) 
	  throws VariablesException;

	/**
	 * Rename the variable.
	 * 
	 * @param project the project containing the variable
	 * @param oldName the current name of the variable to rename
	 * @param newName the new name to give the variable
	 * @param factoryID the variable factory id
	 * @param monitor progress monitor for transaction batching
	 * @return variable info object for the newly renamed variable
	 * @throws VariablesException
	 */
	public IVariableInfo renameVariable(
			final IProject project, final String oldName,
			final String newName, final String factoryID, final IProgressMonitor monitor)
			throws VariablesException;
	
	/**
	 * Copy a variable to and new variable. 
	 * 
	 * @param project the project containing the variable
	 * @param oldName the current name of the variable
	 * @param newName the copy name to give the variable
	 * @param factoryID the variable factory id
	 * @param monitor progress monitor for transaction batching
	 * @return variable info object for the newly copy renamed variable
	 * @throws VariablesException
	 */
	public IVariableInfo copyVariable(
			final IProject project, final String oldName,
			final String newName, final String factoryID, final IProgressMonitor monitor)
			throws VariablesException;	
	
    /**
     * Delete a variable from the project.
     * 
     * @param project the project containing the variable
     * @param varName the variable to delete
     * @param factoryID the variable factory id
     * @param monitor progress monitor for transaction batching
     * @throws VariablesException
     */
	public void deleteVariable(
			final IProject project, final String varName,
			final String factoryID, final IProgressMonitor monitor)
			throws VariablesException;
 
    /**
     * Set the value of the variable property
     * 
     * @param project the project containing the variable
     * @param varName the name of the variable to set the value of
     * @param factoryID the variable factory id
     * @param value the value to give the variable
     * @param monitor progress monitor for transaction batching
     */
	public void setVariableValue( IProject project, String varName,
			String factoryID, String value, IProgressMonitor monitor ) throws VariablesException;

    /**
     * Call before performing operation on variable.  Does not call commit.
     * This allows batching of variable commands in custom factories.  
     * 
     * 
     * @param project the project containing the variable
     * @param factoryID the variable factory id
     */
	public void beginTransaction( IProject project, String factoryID ) throws VariablesException;

    /**
     * Commit the changes to the variables.  
     * 
     * @param project the project containing the variable
     * @param monitor progress monitor for transaction batching
     */
	public void commit(IProject project, IProgressMonitor monitor) throws VariablesException;
	
	
    /**
     * Rollback the pending changes to the variables.  
     * @param project the project containing the variable
     */
	public void rollback(IProject project);

    /**
     * Sets the value of the provided property. PROPERTY_ID_DATATYPE may not be set.
     * 
     * @param varName -- the name of the variable
     * @param propertyName -- the name of the property to set
     * @param propertyValue -- the value of the property to set
     * @param ownerID -- the owner of the variable to set this property on
     * @param monitor progress monitor for transaction batching
     * @return true if set false if not
     */
    public boolean setVariableProperty(IProject project, String varName, String propertyName, 
            String propertyValue, String ownerID, IProgressMonitor monitor)throws VariablesException;
    
	/**
     * Causes the variable data to be reparsed considering the new type of
     * data.  Variables of type string will not require the convert to method
     * to be called, but all the other types will.
     * 
     * @param varName the name of the variable to change
     * @param newVarType the new variable type
     * @param factoryID the variable factory id
     * @param dataType the new data type
     * @param editPolicies the new edit policies
     * @return true if successful
     */
    public boolean changeVariableType(IProject project,
            String varName, String newVarType, String factoryID, String dataType,
            VariableEditPolicy[] editPolicies, IProgressMonitor monitor) throws VariablesException;
}
