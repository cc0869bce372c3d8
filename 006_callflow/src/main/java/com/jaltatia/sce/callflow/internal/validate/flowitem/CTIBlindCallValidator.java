/*
 * Checks a CTI dial item's held-call variable, dial address variable and optional UUI variable,
 * then always adds a warning recommending the item be replaced. Because that warning is created
 * unconditionally after the checks, every validation of this item leaves at least one marker, even
 * when nothing else is wrong. All markers share the location "<root Name>->dial".
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

public class CTIBlindCallValidator extends AbstractFlowObjectValidator {
	
	public void validate() {
		validateHeldCallSet();
		validateAddressSet();
		validateUUISet();
		createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker"
		, getLocationString(), 
		"This item should be replaced by the new AES connector items. Delete and re-add."
		, getFlowObject());
	}

	/**
	 * The held call must come from a complex variable with a field literally named "callid"; no
	 * field property is read, and a simple or unresolved variable is rejected with its own
	 * message.
	 */
	private void validateHeldCallSet() {
			IVariableInfo var = getVariable(getFlowObject().getProperty("held.callid.var.id"));
			if(var != null) {
				if (var.isComplex()) {
					if (!fieldExists(var, "callid")) {					
						String prob = "The variable selected as the number to hold does not contain a call id field";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
					} 
				} else {
					String prob = "A variable containing a call id must be selected.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				}
			} else {
				String prob = "A variable containing the held number callid must be selected.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			}
	}
	
	private void validateAddressSet() {
		String fieldName = getFlowObject().getProperty("dial.address.var.field.id");
		IVariableInfo var = getVariable(getFlowObject().getProperty("dial.address.var.id"));
		// The dial address is required; a resolved simple variable passes, a complex one needs a
		// selected field that exists.
		if(var != null) {
			if (var.isComplex()) {
				if (fieldName.length() == 0) {					
					String prob = "The selected variable is complex, so a field must be selected to provide the dial address.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				} else if (!fieldExists(var, fieldName)) {
					String prob = "The field selected as the destination number not exist in the selected variable.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
				}
			} 
		}	else {
			String prob = "A variable containing the dial address must be selected.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		}
	}
	
	private void validateUUISet() {
		String fieldName = getFlowObject().getProperty("dial.uui.var.field.id");
		IVariableInfo var = getVariable(getFlowObject().getProperty("dial.uui.var.id"));
		// Unlike the address, the UUI variable is optional: an unresolved variable produces no
		// marker.
		if(var != null) {
			if (var.isComplex()) {
				if (fieldName.length() == 0) {					
					String prob = "The selected variable is complex, so a field must be selected to provide the dial address.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				} else if (!fieldExists(var, fieldName)) {
					String prob = "The field selected as the destination number not exist in the selected variable.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
				}
			} 
		} 
	}
	
	private String getLocationString() {
			return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->dial";
	}
}
