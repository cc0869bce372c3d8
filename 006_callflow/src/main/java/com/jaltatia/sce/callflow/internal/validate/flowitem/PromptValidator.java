/*
 * Validates a prompt item, whose prompt comes either from a variable or from the constant in its
 * Name property. A set variable takes precedence, and it needs a field when complex. Otherwise the
 * Name must be non-empty and must exist as a resource of kind "com.jaltatia.sce.prompts". At most
 * one error marker is raised, labelled with the root flow node's Name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * validates a prompt
 */
class PromptValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		IVariableInfo nameVar = getVariable(getFlowObject().getProperty("VariableId"));
		String nameField = getField(nameVar, getFlowObject().getProperty("VariableFieldId"));
		String nameConst = getFlowObject().getProperty("Name");
		// When the variable resolves, the Name constant is ignored, even if that constant names a
		// missing prompt.
		if( nameVar != null ) {
	     	if( nameVar.isComplex() && nameField == null ){
				String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				String problemMsg = "You must select a field from the name variable.";
				
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
							  problemMsg, getFlowObject());
			}
		} else if( nameConst.length() == 0 ){
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Prompt has not been selected";
			
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
						  problemMsg, getFlowObject());
		} else if( !resourceExist(nameConst, "com.jaltatia.sce.prompts") ){
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Prompt \"" + nameConst + "\" does not exist in project: " + getFlowResource().getProject().getName();
			
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
						  problemMsg, getFlowObject());
		}
	}
}
