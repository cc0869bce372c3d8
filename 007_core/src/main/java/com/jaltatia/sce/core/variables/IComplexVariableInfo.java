package com.jaltatia.sce.core.variables;

/**
 * Provides information about a complex variable
 *
 */
public interface IComplexVariableInfo extends IVariableInfo {

    /**
     * 
     * @return the names of the variable fields
     */
    String[] getFieldNames();

    /**
     * Returns variable field information
     * 
     * @param fieldName - the field to return
     * @return variable information
     */
    IVariableInfo getFieldAsVariable(String fieldName);

}
