/*
 * Builds Assignment flow items for a dropped variable: the setters supply the variable name, field
 * name and properties, and getNewObject makes an assign-type item from them.
 */
package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.sce.callflow.internal.flowitem.Assignment;

import java.util.Properties;

import org.eclipse.gef.requests.CreationFactory;

public class VariableCreationFactory implements CreationFactory {

    private String variableName;
    private String fieldName;
    private Properties props;
    
    public Object getNewObject() {
        Assignment assignment = new Assignment();

        // props must hold valuesettable; true in any case makes the variable the assignment's
        // destination, and any other value makes it the source.
        boolean settable = Boolean.parseBoolean(props.get("valuesettable").toString());
        assignment.setProperty("type", "assign");
        if(settable){
            assignment.setProperty("destVarId", variableName);
            assignment.setProperty("destFieldId", fieldName);
        }else{
            assignment.setProperty("sourceVarId", variableName);
            assignment.setProperty("sourceFieldId", fieldName);            
        }
        return assignment;
    }

    public Object getObjectType() {
        return Assignment.class;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public void setVariableFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setProperties(Properties props) {
        this.props = props;
    }
}
