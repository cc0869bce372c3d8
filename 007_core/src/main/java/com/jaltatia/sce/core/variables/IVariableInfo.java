package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;

/**
 * Provides information about a variable
 *
 */
public interface IVariableInfo extends IJaltatiaResource,
        IJaltatiaResourceType
{
    /**
     * Property id for datatype -- one of 
     * the boolean, int, date, string constants
     */
    public static final String PROPERTY_ID_DATATYPE = "datatype"; //$NON-NLS-1$

    /**
     * Property id for comment property
     */
    public static final String PROPERTY_ID_COMMENT = "comment"; //$NON-NLS-1$

    /**
     * Property id for variable owner property
     */
    public static final String PROPERTY_ID_VARIABLE_OWNER = "owner"; //$NON-NLS-1$
    
    /**
     * Property id for variable type property.
     * Value will be one of simple, complex, or external.  
     * @see com.jaltatia.ade.common.variables.VariableTypes
     */
    public static final String PROPERTY_ID_VARIABLE_TYPE = "variabletype"; //$NON-NLS-1$
 
    /**
     * Property id for variable factory identifier property
     */
    public static final String PROPERTY_ID_VARIABLE_FACTORY_ID = "factoryid"; //$NON-NLS-1$
   
    /**
     * Property id to determine if this is a global private variable
     */
    public static final String PROPERTY_ID_PRIVATE = "private"; //$NON-NLS-1$

    /**
     * Property id to define the default value.  If the variable
     * must have a value set before deploy, a warning must be issued.
     */
    public static final String PROPERTY_ID_DEFAULT_VALUE = "defaultvalue"; //$NON-NLS-1$

    /**
     * @return true if this variable is a simple variable
     */
    boolean isSimple();
    
    /**
     * 
     * @return true if this variable is a complex variable
     */
    boolean isComplex();
    
    /**
     * 
     * @param editPolicyName
     * @return true if contains specified edit policy
     */
    boolean getEditPolicyValue(final String editPolicyName);
    
    /**
     * Returns property value for a specified property name.
     * Property names are defined in the variable architecture
     * CMPExtensionPoint.
     *  
     * @param propertyName -- the name of the property
     * @return the value or null if property has no default null value
     */
    String getProperty(final String propertyName);
    
    /**
     * Returns the variable type based on what has been set in the extension point. 
     * Note that while the current implementation requires that the variable
     * factory and extension point have the same setting, this is not
     * a requirement of the CMPExtensionPoint, so we could allow the user
     * to set one to anything they like.
     * 
     * @return the variable type specified in the extension point
     * @see com.jaltatia.ade.common.variables.VariableTypes
     */
    String getVariableTypeFromExtensionPoint();
}
