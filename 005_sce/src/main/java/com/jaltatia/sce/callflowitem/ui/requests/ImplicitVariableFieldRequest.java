package com.jaltatia.sce.callflowitem.ui.requests;

import com.jaltatia.ade.common.variables.VariableEditPolicy;

import org.eclipse.gef.Request;

/**
 * One request class covers add, delete and rename of an implicit variable field; the type passed
 * to the constructor says which fields are meaningful.
 */
public class ImplicitVariableFieldRequest extends Request {
    public final static String TYPE_RENAME_FIELD = "implicitVariableField.rename";
    public final static String TYPE_DELETE_FIELD = "implicitVariableField.delete";
    public final static String TYPE_ADD_FIELD = "implicitVariableField.add";
    
    /**
     * Only set for TYPE_RENAME_FIELD; stays null for add and delete.
     */
    private String oldFieldName; //old name of the field corresponding to this request (for rename requests)
    private String fieldName; //new field name for add requests, field name for delete and rename requests
    
    /**
     * These start null and stay null unless the sender sets them, so receivers must handle null.
     */
    private String variableType = null;
    private String variableName = null;
    private String factoryID = null;
    private VariableEditPolicy[] editPolicies = null;


    /**
     * Pass one of the TYPE_* constants.
     */
    public ImplicitVariableFieldRequest(Object type) {
		super(type);
	}
	public String getFieldName() {
		return fieldName;
	}
	public String getVariableName() {
		return variableName;
	}
	public String getVariableType() {
		return variableType;
	}
	
    public String getFactoryID() {
        return factoryID;
    }
    
    public VariableEditPolicy[] getEditPolicies() {
        return editPolicies;
    }
	
    
	/**
	 * @param fieldName The fieldName to set.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
    
    
    /**
     * @param editPolicies The editPolicies to set.
     */
    public void setEditPolicies(VariableEditPolicy[] editPolicies) {
        this.editPolicies = editPolicies;
    }
/**
 * @return Returns the oldFieldName.
 */
public String getOldFieldName() {
    return oldFieldName;
}
/**
 * @param oldFieldName The oldFieldName to set.
 */
public void setOldFieldName(String oldFieldName) {
    this.oldFieldName = oldFieldName;
}
/**
 * @param variableName The variableName to set.
 */
public void setVariableName(String variableName) {
    this.variableName = variableName;
}
/**
 * @param variableType The variableType to set.
 */
public void setVariableType(String variableType) {
    this.variableType = variableType;
}
/**
 * @param factoryID The factoryID to set.
 */
public void setFactoryID(String factoryID) {
    this.factoryID = factoryID;
}
}
