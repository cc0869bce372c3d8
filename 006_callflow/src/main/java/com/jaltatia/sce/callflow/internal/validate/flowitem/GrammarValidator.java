/*
 * Validates a grammar item's source and its optional weight. A resolved VariableId variable wins
 * over the Name constant. Otherwise Name must be non-empty and resourceExist must find it under
 * com.jaltatia.sce.grammars. The weight check runs afterwards whatever the name check found.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validation for Grammar items.
 *
 */
class GrammarValidator extends AbstractFlowObjectValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		IVariableInfo nameVar = getVariable(getFlowObject().getProperty("VariableId"));
		String nameConst = getFlowObject().getProperty("Name");
		// With a variable, only a complex one needs a field, and a null result from getField
		// counts as no field selected.
		if (nameVar != null) {
			String nameField = getField(nameVar, getFlowObject().getProperty("VariableFieldId"));

			if (nameVar.isComplex() && nameField == null) {
				String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				String problemMsg = "You must select a field from the name variable.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
			}
		} else if (nameConst.length() == 0) {
			String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Grammar has not been selected";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
		} else if (!resourceExist(nameConst, "com.jaltatia.sce.grammars")) {
			String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = new StringBuilder("Grammar \"").append(nameConst).append("\" does not exist in project: ").append(getFlowResource().getProject().getName()).toString();
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
		}

		IFlowItem grammar = (IFlowItem) getFlowObject();
	    String tmp;
	    String location;
	    // An empty gram.weight skips the check; for example "0.5" and "0" pass, "-1" fails the
	    // sign test and "heavy" fails parsing, both with the same message.
	    if ((tmp = grammar.getProperty("gram.weight")).length() != 0) {
	      location = grammar.getRoot().getFlowNode().getProperty("Name");
	      try {
	        double weight = Double.parseDouble(tmp);
	        if (weight < 0.0)
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",
						location,
						"Grammar weight must be a postive number.",
						grammar);              
		      } catch (NumberFormatException e) {
		        createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",
		                                  location,
		                                  "Grammar weight must be a postive number.",
		                                  grammar);              
	      }
	    }
	}
}
