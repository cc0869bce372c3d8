package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for the CTI Transfer call flow
 * item.
 */
public class CTITransferValidator 
	extends AbstractFlowObjectValidator {
	
	/**
	 * The held and active variables are checked independently, so a badly configured transfer can
	 * get up to two error markers plus the warning.
	 */
	public void validate() {
		validateHeldCallSet();
		validateActiveCallSet();
		createMarkerForFlowObject(
			"com.jaltatia.sce.core.warnmarker",
			getLocationString(),
			"This item should be replaced by the new AES connector items. Delete and re-add.",
			getFlowObject());
	}
    
    
    /**
     * Checks to insure that the CTI Transfer call was configured
     * with a legal variable containing the held number, etc.
     */
    private void validateHeldCallSet() {
    	IVariableInfo var;
    	var = getVariable(getFlowObject().getProperty("held.callid.var.id"));
		// Only a complex variable with a "callid" field is accepted as the held call.
		if(var == null) {
			String prob = "A variable containing the held number callid must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			if(!fieldExists(var,"callid")) {
				String prob =
					"The variable selected as the held number " +
					"does not contain a call id field";
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), prob, getFlowObject());
			}
		} else { // var is a simple
			String prob = "A variable containing a call id must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		}
	}
    
    
    /**
     * Checks to insure that the CTI Transfer call was configured
     * with a legal variable containing the active number, etc.
     */
    private void validateActiveCallSet() {
    	IVariableInfo var;
    	var = getVariable(getFlowObject().getProperty("active.callid.var.id"));
		// The same rule applies to the active call, using its own property.
		if(var == null) {
			String prob = "A variable containing the active number callid must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			if(!fieldExists(var,"callid")) {
				String prob =
					"The variable selected as the active number " +
					"does not contain a call id field";
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), prob, getFlowObject());
			}
		} else { // var is a simple
			String prob = "A variable containing a call id must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		}
	}
    
   
    /**
     * This accessor is protected, unlike its counterparts in the other CTI validators, so
     * subclasses can override it. The location is the node's Name followed by "->transfer".
     */
    protected String getLocationString() {
		 String location = 
		 		((IFlowItem)getFlowObject()).getRoot().getFlowNode()
                .getProperty("Name") + 
                "->transfer";
		 return location;
	}

}
