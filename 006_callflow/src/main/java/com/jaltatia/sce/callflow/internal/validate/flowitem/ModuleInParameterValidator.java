/*
 * Reports problem markers for a module's input parameter item. It checks that a variable or a
 * constant supplies the value, and that the parameter has a name. When both properties are set,
 * the variable wins. The variable is looked up in the project, and if it is complex, a field must
 * be chosen and must exist in it. Each problem becomes a marker on this flow object, labelled with
 * the Name of the flow node at the item's root.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleInParameter;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/** 
 * Validates the input parameter to a module
 */
class ModuleInParameterValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		// The Name of the flow node that owns the root item labels every marker this method
		// creates.
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		
		// The cast assumes that the validated object is a ModuleInParameter; any other type throws
		// ClassCastException here.
		ModuleInParameter param = (ModuleInParameter)getFlowObject();
		
		// need to validate that a value is assigned	
		if (param.getProperty("InputVariableId").length() != 0) { 
			// Variable checks are chosen first, so a constant set alongside a variable is never
			// examined.
			validateParameterVariable();
		} else if( param.getProperty("InputConstant").length() != 0) {
			validateUserDefinedValue();
		} else {
			String problemMsg = "A variable or constant must be set to provide the " +
								"input data to the module.";
			
			// Neither value property is set, so an error marker is raised instead of any deeper
			// check.
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
						problemMsg, getFlowObject());
		}
		
		// This name check runs after the value checks and independently of them. An item with no
		// variable, no constant and an empty Name therefore gets two error markers.
		if (param.getProperty("Name").length() == 0) {
			String	problemMsg = "The input parameter name must be specified.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
					problemMsg, getFlowObject());
		}
	}

	/**
	 * Looks up the variable by its id and reports a missing variable, or a bad or missing field on
	 * a complex variable, as errors.
	 */
	private void validateParameterVariable() {
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				
		String varName   = getFlowObject().getProperty("InputVariableId");
		String fieldName = getFlowObject().getProperty("InputVariableFieldId");

		if (varName.length() != 0) {
            IVariableInfo variable = getVariable(varName);
            if (variable == null) {
            	String problemMsg = "The variable selected as the input parameter " +
            			            "to the nested application does not exist in this project";

            	createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
        								   problemMsg, getFlowObject());
            } else {
            	// A simple variable needs no field, so only complex variables are checked further.
            	if (variable.isComplex()){
            		// For a complex variable, an empty field id is itself an error, and a
            		// non-empty one must name an existing field.
            		if (fieldName.length() != 0) {   
            			if (fieldExists(variable, fieldName) == false) {
                			String problemMsg = "The field selected as the input parameter " +
                								"does not exist in the selected variable.";
                	
                			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
                					  problemMsg, getFlowObject());
                		} 
            		} else {
            			String problemMsg = "The variable field has not been selected for the input parameter";
            			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
            										problemMsg, getFlowObject());
            		}
            	} // End of complex block
            }
        } else {
        	String problemMsg = "No variable has been selected as the input parameter";
        	createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
        							  problemMsg, getFlowObject());
        }
	}

	/**
	 * A missing constant here is reported with the warn marker type, not as an error.
	 */
	private void validateUserDefinedValue() {
		String input = getFlowObject().getProperty("InputConstant");
		if( input.length() == 0 ){
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "No constant value has been set for the input parameter";
			createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, 
									  problemMsg, getFlowObject());
		}
	}
}
