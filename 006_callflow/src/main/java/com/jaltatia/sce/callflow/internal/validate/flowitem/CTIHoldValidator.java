package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for the CTI Hold call flow item. Ensures that
 * the item contains legal values.
 */
public class CTIHoldValidator extends AbstractFlowObjectValidator {
	
	/**
	 * The deprecation warning is added after the hold check, whatever that check finds.
	 */
	public void validate() {
		validateHoldCallSet();
		createMarkerForFlowObject(
			"com.jaltatia.sce.core.warnmarker",
			getLocationString(),
			"This item should be replaced by the new AES connector items. Delete and re-add.",
			getFlowObject());
	}
    
    
    /**
     * Checks to insure that the CTI Hold call was configured
     * with a legal variable containing the call id of the
     * call to hold.
     */
    private void validateHoldCallSet() {
    	IVariableInfo var;
    	var = getVariable(getFlowObject().getProperty("hold.callid.var.id"));
		// Only a complex variable that has a "callid" field passes. A missing variable or a simple
		// variable each gets its own marker.
		if(var == null) {
			String prob = "A variable containing the callinfo to hold must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			if(!fieldExists(var,"callid")) {
				String prob =
					"The variable selected in the CTI Hold " +
					"operation does not contain a callid field";
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), prob, getFlowObject());
			}
		} else { // var is a simple
			String prob = "A variable containing the call id to hold must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		}
	}
    
   
    /**
     * The location is the node's Name followed by "->hold".
     */
    private String getLocationString() {
		 String location = 
		 		((IFlowItem)getFlowObject()).getRoot().getFlowNode()
                .getProperty("Name") + 
                "->hold";
		 return location;
	}

}
