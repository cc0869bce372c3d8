/*
 * Checks that a disconnect flow item names a variable from which the call id to disconnect can be
 * read, and adds an error marker if it does not. It then always adds a warning marker recommending
 * the AES connector items.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for the CTI Disconnect call flow item.
 *
 */
public class CTIDisconnectValidator extends AbstractFlowObjectValidator {
	
	public void validate() {
		validateDisconnectCallSet();
		createMarkerForFlowObject(
			"com.jaltatia.sce.core.warnmarker",
			getLocationString(),
			"This item should be replaced by the new AES connector items. Delete and re-add.",
			getFlowObject());
	}
    
    
    /**
     * Insures that the item was configured with a legal variable containing
     * the call id of the call to disconnect.
     */
    private void validateDisconnectCallSet() {
    	IVariableInfo var;
    	// Only a complex variable with a callid field passes. No variable and a simple variable
    	// each get their own error marker.
    	var = getVariable(getFlowObject().getProperty("disconnect.callid.var.id"));
		if(var == null) {
			String prob = "A variable containing callinfo to disconnect must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			// The field name is fixed to callid; the item stores no field choice for this check.
			if(!fieldExists(var,"callid")) {
				String prob =
					"The variable selected in the CTI Disconnect " +
					"operation does not contain a callid field";
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), prob, getFlowObject());
			}
		} else { // var is a simple
			String prob = "A variable containing the call id to disconnect must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		}
	}
    
   
    /**
     * The location text is the root flow node's Name followed by "->disconnect".
     */
    private String getLocationString() {
		 String location = 
		 		((IFlowItem)getFlowObject()).getRoot().getFlowNode()
                .getProperty("Name") + 
                "->disconnect";
		 return location;
	}

}
