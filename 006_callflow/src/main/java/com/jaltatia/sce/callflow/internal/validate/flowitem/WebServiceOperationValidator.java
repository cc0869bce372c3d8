/*
 * Adds an error marker when the operation's Name property is empty. It then always adds a warning
 * that the item should be replaced by the newer connector, so every item gets at least one marker.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

class WebServiceOperationValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
        String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
        if (getFlowObject().getProperty("Name").length() == 0) { //$NON-NLS-1$
	        String problemMsg = "Web service operation has not been selected"; //$NON-NLS-1$
	        this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
        }

        // This warning is unconditional, so an unnamed item ends up with both an error and a
        // warning.
        String problemMsg = "This item should be replaced by the new webservice connector. Delete and re-add."; //$NON-NLS-1$
        this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, problemMsg, getFlowObject()); //$NON-NLS-1$
	}
}
