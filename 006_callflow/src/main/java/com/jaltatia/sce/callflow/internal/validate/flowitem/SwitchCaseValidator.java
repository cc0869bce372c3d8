package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validator for Switch Case items.
 * 
 */
public class SwitchCaseValidator extends AbstractFlowObjectValidator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	public void validate() {
		// The case-value check and the empty-children warning are independent, so both can fire
		// for one item.
		this.validateCaseValue();

		// warn if the switch item has no children
		if (((IFlowItem) this.getFlowObject()).getNumChildren() == 0) {
			// no items!
			final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name"); 
			final String prob = "A Switch Case should have some child items.";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, this.getFlowObject());			
		}
	}
	/**
     * checks that a variable has been selected and if required that a field has been selected as well
     * 
     */
    private void validateCaseValue() {
    	String value = this.getFlowObject().getProperty("case.val");
    	// A non-empty case.val is the constant to match, so the variable and field are checked
    	// only when it is blank.
    	if (value.length() == 0) {
    		// get the variable for this item
        	final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
        	IVariableInfo var = this.getVariable(this.getFlowObject().getProperty("case.var"));
			if (var == null) {
				final String prob = "No variable has been selected for the Switch Case.";
	    		this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",location, prob, this.getFlowObject());
			}
			else if (var.isComplex()){
				// variable is complex so a field must be selected
				String fieldName = this.getFlowObject().getProperty("case.field");
				// A complex variable needs a field that is both named and present in that
				// variable.
				if (fieldName.length() == 0) {
					final String prob = "A complex field must be selected for the Switch Case";
		    		this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",location, prob, this.getFlowObject());
				}
				else {
					// exists the right field?
					if (!this.fieldExists(var, fieldName)) {
						final String prob = "The field selected for the Switch Case does not exist in the selected variable";
			    		this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",location, prob, this.getFlowObject());
					}
				}
			}
    	}
    }
}
