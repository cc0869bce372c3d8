package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validator for SetVDU flow items.
 */
class SetVDUValidator extends AbstractFlowObjectValidator {

    /* The IC Connector variable that must exist for this item to be usable */
    static final String VAR_VDU = "vdu";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	public void validate() {
		IVariableInfo var;
		
		// Warn that this legacy item should be replaced by the new items supported by the IC Connector
		String field = this.getFlowObject().getProperty("SetVDU.FIELD1");
		// This warning is added on every pass, whatever else is set. The FIELD1 value, possibly
		// empty, serves as the marker location.
		this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", field, "This item should be replaced by the new IC connector items. Delete and re-add.", this.getFlowObject()); 

        // IC Connector variable, present only when the IC Connector is enabled
        var = getVariable(VAR_VDU);
        
		// Because of the else-if, the missing-fields error is reported only once the IC Connector
		// variable exists.
		if (var == null) {
			final String problemMsg = "You must enable the IC Connector";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", field, problemMsg, this.getFlowObject());
		}
		else if (field.length() == 0) {
			// field not set
			final String problemMsg = "No fields have been set";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", field, problemMsg, this.getFlowObject());			
		}
	}
}
