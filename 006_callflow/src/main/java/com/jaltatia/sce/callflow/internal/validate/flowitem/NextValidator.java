/*
 * Raises an error marker on a flow reference whose next target is unset, that is, when
 * getReferenceObject returns null. The marker is labelled with the Name of the root flow node.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/** 
 * Simple check to make sure next object is set
 */
class NextValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
        // This requires the validated object to implement IFlowObjectReference; otherwise the cast
        // throws.
        IFlowObjectReference flowObject = (IFlowObjectReference)getFlowObject();

        if(flowObject.getReferenceObject() == null) {
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "The next node in the flow has not been selected";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
						  problemMsg, getFlowObject());
		}
	}
	
}
