/*
 * Checks that a CTI conference-party item names a variable for the party number, and for a complex
 * variable a field that exists in it. A replacement warning is then added every time, after the
 * check, so each pass leaves at least that marker. All markers carry "<root Name>->conference
 * party number".
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

public class CTIConferencePartyValidator extends AbstractFlowObjectValidator {
	
	public void validate() {
		validatePartyNumber();
		createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker"
		, getLocationString(), 
		"This item should be replaced by the new AES connector items. Delete and re-add."
		, getFlowObject());
		
	}
	
	private void validatePartyNumber() {
		IVariableInfo var = getVariable(getFlowObject().getProperty("party.number.var.id"));
		String fieldName = getFlowObject().getProperty("party.number.var.field.id");
		
		// The variable is required: an unset or unresolved id yields this marker, while a simple
		// variable passes without a field.
		if(var == null) {
			String prob = "A variable containing the party number must be selected.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());			
		} else if (var.isComplex()) {								
			if (fieldName.length() == 0) {					
				String prob = "The selected variable is complex, so a field must be selected to provide party number.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			} else if (!fieldExists(var, fieldName)) {
				String prob = "The field selected as the destination number not exist in the selected variable.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
			}
		}
	}
	
	private String getLocationString() {
			return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->conference party number";
	}
}
