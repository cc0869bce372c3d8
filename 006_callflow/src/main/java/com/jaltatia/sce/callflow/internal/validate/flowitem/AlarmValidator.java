/*
 * Checks an alarm flow item: an empty Name or Alarm.Description adds an error marker, which is
 * labelled with the item's Name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

class AlarmValidator extends AbstractFlowObjectValidator{

	@Override
	public void validate() {
	
		String name = getFlowObject().getProperty("Name");
		String description = getFlowObject().getProperty("Alarm.Description");
		if(name.length() == 0 || description.length() == 0){
			String problemMsg = "Alarm Name and/or Description has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", name, problemMsg, getFlowObject());
		}
		// Added on every validation, whatever the check above found, so the item is always flagged
		// for replacement.
		createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", name, 
				"This item should be replaced by the new IC connector items. Delete and re-add.", getFlowObject());

	}

}
