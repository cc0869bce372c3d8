package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.ArrayList;

/**
 * Abstract EditPart for CTI FlowItems
 */
abstract class CTIEditPart extends FlowItemTreeEditPart {

    /**
     * Matched case-insensitively against field names to pick CTI call info variables.
     */
    protected static final String CALL_ID_FIELD = "callid";  
    
	/**
	 * Default constructor
	 */
	CTIEditPart() {
	}
	
	/**
	 * Typical constructor
	 * @param model this edit part's model object
	 */
	CTIEditPart(Object model) {
		super(model);
	}
	
    /**
     * Returns all variables in the project with a CTI call info field
     * @return the array of {@link String} variables with a CTI call info field
     */
    protected String[] getProjectCTIVariables(){
        // Stays null until a match is found, so a project with no such variables returns the
        // shared empty array.
        ArrayList<String> validVariables = null;
        for (String variableName: getProjectVariables()){
            for (String fieldName: getVariableFields(variableName)){
                if (fieldName.equalsIgnoreCase(CALL_ID_FIELD)){
                    if (validVariables == null){
                        validVariables = new ArrayList<String> ();
                    }
                    validVariables.add(variableName);
                    // Stops at the first matching field so a variable is added only once even if
                    // several fields match.
                    break;
                }
            }
        }
        if (validVariables == null){
            return EMPTY_STRING_ARRAY;
        }
        else {
            // Passing the empty array as the template gives a String[] of the right size.
            return validVariables.toArray(EMPTY_STRING_ARRAY);
        }
    }
}
