/*
 * Raises error markers on a platform extension object that has an empty Name or an empty
 * ObjectClassId. Both checks run independently, so one object can get two markers. The markers are
 * labelled by the root node's Name joined to the object's own Name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * validates a platform object
 */
class PlatformObjectValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		if( getFlowObject().getProperty("Name").length() == 0 ) {
			String problem = "A platform extension object must have a name.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), 
					problem, getFlowObject());
		}
		validateClassIdSet();
	}

	private void validateClassIdSet() {
		String tmp = getFlowObject().getProperty("ObjectClassId");
		if( tmp.length() == 0 ) {
			String problem = "The ClassID property must be set that identifies the class " +
								"to the VXML platform";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), 
					problem, getFlowObject());
			
		}
	}

	/**
	 * The label joins the root node's Name, "->field: " and the object's Name. For example, root
	 * "Main" and object "conf" give "Main->field: conf", and an unnamed object gives "Main->field:
	 * ".
	 */
	private String getLocationString() {
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name") +
						  "->field: " + getFlowObject().getProperty("Name");
		return location;
	}
}
