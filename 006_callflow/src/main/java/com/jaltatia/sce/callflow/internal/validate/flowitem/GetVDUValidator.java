/*
 * Validates a GetVDU item: it always adds a warn marker asking for replacement, then requires the
 * vdu variable to resolve and, if it does, a non-empty GetVDU.FIELD1 value. Its markers use that
 * field value as their location.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validation for the GetVDU item.
 *
 */
class GetVDUValidator extends AbstractFlowObjectValidator {

	/**
	 * The get vdu variable name
	 */
	static final String VAR_VDU = "vdu";
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		
		String field = getFlowObject().getProperty("GetVDU.FIELD1");
		
		// Added before the other checks and without any condition, so every GetVDU item carries at
		// least this marker.
		createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", field, "This item should be replaced by the new IC connector items. Delete and re-add.", getFlowObject());
		
		if (getVariable(VAR_VDU) == null)
		{
			String problemMsg = "You must enable the IC Connector";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", field, problemMsg, getFlowObject());		
		}
		else 
		{

			if(field.length() == 0)
			{
				String problemMsg = "No fields have been set";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", field, problemMsg, getFlowObject());
			}
		}
	}
}
