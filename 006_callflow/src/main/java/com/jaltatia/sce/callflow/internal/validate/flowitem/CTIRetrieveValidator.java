/*
 * Checks that a retrieve flow item names a variable holding the call id of the call to retrieve,
 * and adds an error marker for each problem. It then always adds a warning marker recommending the
 * AES connector items.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for the CTI Retrieve call flow item.
 *
 */
public class CTIRetrieveValidator extends AbstractFlowObjectValidator {
	
	public void validate() {
		validateRetrieveCallSet();
		createMarkerForFlowObject(
			"com.jaltatia.sce.core.warnmarker",
			getLocationString(),
			"This item should be replaced by the new AES connector items. Delete and re-add.",
			getFlowObject());
	}
    
    
    /**
     * Checks to insure that the Retrieve call was configured
     * with a legal variable containing a call id for the call to retrieve.
     */
    private void validateRetrieveCallSet() {
    	IVariableInfo var;
    	// Only a complex variable that has a callid field passes. A missing variable and a simple
    	// variable are each reported with their own message.
    	var = getVariable(getFlowObject().getProperty("retrieve.callid.var.id"));
		if(var == null) {
			String prob = "A variable containing the callinfo to retrieve must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			// The field name is fixed to callid; no field choice is read from the item.
			if(!fieldExists(var,"callid")) {
				String prob =
					"The variable selected in the CTI Retreive " +
					"operation does not contain a callid field";
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), prob, getFlowObject());
			}
		} else { // var is a simple
			String prob = "A variable containing the call id to retrieve must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		}
	}
    
   
    /**
     * The location text is the root flow node's Name followed by "->retrieve".
     */
    private String getLocationString() {
		 String location = 
		 		((IFlowItem)getFlowObject()).getRoot().getFlowNode()
                .getProperty("Name") + 
                "->retrieve";
		 return location;
	}

}
