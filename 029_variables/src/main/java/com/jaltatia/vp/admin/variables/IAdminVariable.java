/*
 * Constants shared by the admin variable code: the two type ids that mark a variable as admin
 * (AdminVarConfig.canDisable checks both), the property keys read from each variable, and the
 * value lists offered for access level, variable type and booleans.
 */
package com.jaltatia.vp.admin.variables;

/**
 * The interface to hold constats used with an admin variable.
 * 
 * 
 */
public interface IAdminVariable {

    // String constants for variable category
    public static String ADMIN_SIMPLE_VAR_TYPEID = "com.jaltatia.vp.adminVar";
    public static String ADMIN_CPLX_VAR_TYPEID = "com.jaltatia.vp.adminComplexVar";

    // String constants for variable properties
    public static String PROP_DISPLAY_NAME = "DisplayName";
    /**
     * Values come from ACCESS_LEVELS; PageletField uses 1 when this property is absent or empty.
     */
    public static String PROP_ACCESS_LEVEL = "AccessLevel";
    public static String PROP_VAR_TYPE = "VarType";
    /**
     * The key value is exactly "DefaltValue", and PageletField reads the default value under this
     * exact string.
     */
    public static String PROP_DEFAULT_VALUE = "DefaltValue";
    public static String PROP_DESCRIPTION = "Description";
    public static String PROP_ORDER_ID = "OrderID";
    public static String PROP_ISMANDATORY = "IsMandatory";
    public final static String PROP_MIN = "valid.min";
    public final static String PROP_MAX = "valid.max";

    // access levels
    public final static String[] ACCESS_LEVELS = new String[] { "1", "2", "3" };

    // var types
    public final static String[] VAR_TYPES = new String[] { VariableTypeMap.STRING.getDDName(),
            VariableTypeMap.INTEGER.getDDName(),
            VariableTypeMap.FLOAT.getDDName(), VariableTypeMap.DATE.getDDName(),
            VariableTypeMap.TIME.getDDName(), VariableTypeMap.DATETIME.getDDName(),
            VariableTypeMap.FILE.getDDName(),
            VariableTypeMap.BOOLEAN.getDDName(), VariableTypeMap.LIST.getDDName(),
            VariableTypeMap.COMBO.getDDName() };

    /**
     * Same order as VAR_TYPES, with FILE left out.
     */
    public final static String[] WEB_VAR_TYPES = new String[] { VariableTypeMap.STRING.getDDName(),
            VariableTypeMap.INTEGER.getDDName(),
            VariableTypeMap.FLOAT.getDDName(), VariableTypeMap.DATE.getDDName(),
            VariableTypeMap.TIME.getDDName(), VariableTypeMap.DATETIME.getDDName(),
            VariableTypeMap.BOOLEAN.getDDName(), VariableTypeMap.LIST.getDDName(),
            VariableTypeMap.COMBO.getDDName() };

    public final static String[] ALLOW_BOOLEANS = new String[] { "false", "true" };

}
