/*
 * Checks the configuration of a consultation-call flow item and attaches a marker to the item for
 * each problem found. validate runs four property checks in a fixed order, and a failure in one
 * check does not stop the others, so one item can collect several error markers. Each check reads
 * the item's properties, resolves the chosen variable through getVariable and calls
 * createMarkerForFlowObject. After the checks, a warning marker recommending the AES connector
 * items is always added. All markers use the location text from getLocationString.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.AbstractFlowObject;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for the CTI Consultation Call call flow
 * item.
 */
public class CTIConsultationCallValidator 
	extends AbstractFlowObjectValidator {
	
	public void validate() {
		validateHeldCallSet();
		validateAddressSet();
		validateUUISet();
		validateRingMax();
		// This marker is added on every run, whether or not the checks above created any markers,
		// and it uses the warning marker type rather than the validation type.
		createMarkerForFlowObject(
			"com.jaltatia.sce.core.warnmarker",
			getLocationString(),
			"This item should be replaced by the new AES connector items. Delete and re-add.",
			getFlowObject());
	}
    
    
    /**
     * Checks to insure that the CTI Consultation call was configured
     * with a legal variable containing the held number, etc.
     */
    private void validateHeldCallSet() {
    	IVariableInfo var;
    	// Only a complex variable that has a callid field passes this check. No variable and a
    	// simple variable each get their own error marker.
    	var = getVariable(getFlowObject().getProperty("held.callid.var.id"));
		if(var == null) {
			String prob = "A variable containing the held number callid must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			// The field name is fixed to callid; no field choice is read from the item for this
			// check.
			if(!fieldExists(var,"callid")) {
				String prob =
					"The variable selected as the number to hold " +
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
     * Insures that the destination address can be retrieved from the selected
     * varibale.
     */
    private void validateAddressSet() {
    	String fieldName = getFlowObject().getProperty("dial.address.var.field.id");
    	IVariableInfo var = getVariable(getFlowObject().getProperty("dial.address.var.id"));
		if(var == null) {
			String prob = "A variable containing the dial address must be selected.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		} else if(var.isComplex()) {
			// An empty field id means no field was chosen. A complex variable needs a field
			// because the address must come from one of its fields.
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
    	// Selecting no UUI variable is accepted and creates no marker. A simple variable is also
    	// accepted; only a complex variable has its field checked.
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
    	boolean isXferOnRing = 
    		((AbstractFlowObject)getFlowObject()).
    			getBooleanProperty("dial.transfer.on.ring",false);
    	// A blank value means no ring limit, so nothing more is checked, including the
    	// transfer-on-ring conflict below. A value with surrounding spaces, such as " 5", passes
    	// this test but fails parseInt, so it is reported as invalid.
    	if(constant.trim().length() == 0) {
    		return;
    	}
    	try {
			int max = Integer.parseInt(constant);
			// For example, "0" or "-2" parse but are rejected here, while "4" passes. "abc" or
			// "2.5" go to the catch instead.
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
		// This check runs after the numeric check whatever its result, so a bad ring value with
		// transfer on ring set gives two markers.
		if(isXferOnRing) {
			String prob = "The maximum number of rings cannot be set if "
				+ "transfer on ring is set.";
			createMarkerForFlowObject(
					"com.jaltatia.sce.core.validmarker", 
					getLocationString(), prob, getFlowObject());
		}
	}
    
    /**
     * The location is the Name property of the root's flow node plus a fixed suffix, for example
     * Main->dial. The cast requires the flow object to be an IFlowItem.
     */
    private String getLocationString() {
		 String location = 
		 		((IFlowItem)getFlowObject()).getRoot().getFlowNode()
                .getProperty("Name") + 
                "->dial";
		 return location;
	}

}
