/*
 * Checks the configuration of a dial flow item: a required dial-address variable, an optional UUI
 * variable and an optional maximum ring count. validate runs these three checks in order. Each
 * check adds an error marker per problem through createMarkerForFlowObject without stopping the
 * others. validate then always adds a warning marker recommending the AES connector items. Marker
 * locations come from getLocationString.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

public class CTIDialValidator extends AbstractFlowObjectValidator {
	
	public void validate() {
		validateAddressSet();
		validateUUISet();
		validateRingMax();
		createMarkerForFlowObject(
			"com.jaltatia.sce.core.warnmarker",
			getLocationString(),
			"This item should be replaced by the new AES connector items. Delete and re-add.",
			getFlowObject());
	}
    
    
    /**
     * Insures that the destination address can be retrieved from the selected
     * variable.
     */
    private void validateAddressSet() {
    	String fieldName = getFlowObject().getProperty("dial.address.var.field.id");
    	// A simple variable is accepted as the address directly. A complex variable needs a chosen
    	// field that exists in it.
    	IVariableInfo var = getVariable(getFlowObject().getProperty("dial.address.var.id"));
		if(var == null) {
			String prob = "A variable containing the dial address must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			// An empty field id means no field was picked. The two complex-variable cases exclude
			// each other, so this branch creates at most one marker.
			if(fieldName.length() == 0) {
				String prob = 
					"The selected variable is complex, so a field must be "
					+ "selected to provide the dial address.";
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), prob, getFlowObject());
			} else if(!fieldExists(var,fieldName)) {
				String prob = 
				"The field selected as the destination number not exist " +
				"in the selected variable.";
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), prob, getFlowObject());
			}
		} // else field is a simple and provides the dial address
    }

    /**
     *  Insures only a non-complex variable or an existing field of a complex 
     *  variable is chosen as the UUI source.
     */
    private void validateUUISet() {
    	String fieldName = getFlowObject().getProperty("dial.uui.var.field.id");
    	IVariableInfo var = getVariable(getFlowObject().getProperty("dial.uui.var.id"));
    	// Selecting no UUI variable is valid and creates no marker. A simple variable is also
    	// accepted without further checks.
    	if(var != null) {
    		if(var.isComplex()) {
    			if(fieldName.length() == 0) {
    				String prob = 
    					"The selected variable is complex, so a field must be "
    					+ "selected to provide the dial address.";
    				createMarkerForFlowObject(
    						"com.jaltatia.sce.core.validmarker", 
    						getLocationString(), prob, getFlowObject());
    			} else if(!fieldExists(var,fieldName)) {
    				String prob = 
    				"The field selected as the destination number not exist " +
    				"in the selected variable.";
    				createMarkerForFlowObject(
    						"com.jaltatia.sce.core.validmarker", 
    						getLocationString(), prob, getFlowObject());
    			}
    		}
    	}
    }
    
    /**
     * Insures that the value, if present, is an integer greater than zero.
     */
    private void validateRingMax() {
    	String constant = getFlowObject().getProperty("dial.ring.max");
    	// A null or blank value means no ring limit was entered, so no marker is created.
    	if(constant == null || constant.trim().length() == 0) {
    		return;
    	}
    	try {
			// parseInt reads the untrimmed text, so " 5" ends in the catch below while "5" passes.
			// "0" parses but is rejected as not greater than zero.
			int max = Integer.parseInt(constant);
			if(max <= 0) {
				createMarkerForFlowObject(
						"com.jaltatia.sce.core.validmarker", 
						getLocationString(), 
						"Number must be greater than zero", getFlowObject());
			}
		} catch(NumberFormatException e) {
			String prob = "The value entered for maximum ring is not valid. "
							+ "It must be an integer greater than zero.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		}
	}
   
    /**
     * The location is the root flow node's Name plus "->dial", for example Main->dial. The cast
     * requires the flow object to be an IFlowItem.
     */
    private String getLocationString() {
		 String location = 
		 		((IFlowItem)getFlowObject()).getRoot().getFlowNode()
                .getProperty("Name") + 
                "->dial";
		 return location;
	}

}
