/*
 * Checks that the application root node is connected to the first node of the call flow and adds a
 * validation marker when it is not; validate() runs this single check against the flow object from
 * the base class.
 */
package com.jaltatia.sce.callflow.internal.validate.flownode;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validator for the application root flow object
 */
class AppRootValidator extends AbstractFlowObjectValidator {
    @Override
    public void validate() {
        validateNextFormSet();
    }

    /*
     * Ensures the root is connected to the first node of the flow
     */
    private void validateNextFormSet() {
        // get submit reference
        IRootFlowItem submitTo = null;
        IAppFlowNode flowNode = (IAppFlowNode) getFlowObject();
        // The node details are fetched inside the condition; when the node or its details are null
        // the check is skipped and no marker is added.
        if (flowNode != null && ((submitTo = flowNode.getNodeDetails()) != null)) {
            IFlowObjectReference submitRef = (IFlowObjectReference) submitTo;
            IAppFlowNode connectedNode = (IAppFlowNode) submitRef.getReferenceObject();

            if (connectedNode == null) {
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",
                        flowNode.getProperty("Name"),
                        "A connection must be established to the first node in the call flow",
                        getFlowObject());
            }
        }
    }
}
