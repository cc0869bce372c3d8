/*
 * Checks that a symbolic node refers to another node that is an IAppFlowNode and is navigable,
 * adding one marker for the first problem found.
 */
package com.jaltatia.sce.callflow.internal.validate.flownode;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validator for symbolic node flow objects
 */
public class SymbolicNodeValidator extends AbstractFlowObjectValidator {
    @Override
    public void validate() {
        validateReferenceSet();
    }

    /*
     * Ensures reference is set to a navigable node other than itself
     */
    private void validateReferenceSet() {
        IFlowObjectReference nodeRef = (IFlowObjectReference) getFlowObject();
        // Self-reference is tested before the target is resolved, and the return keeps it from
        // also being reported as a missing or invalid target.
        if (nodeRef.getFlowObjectId() == nodeRef.getReferenceObjectId()) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", "Symbolic Node",
                    "A symbolic node cannot reference itself.  Select a different "
                            + "node or remove the symbolic node.", getFlowObject());

            return;
        }

        IFlowObject refObj = nodeRef.getReferenceObject();
        // Markers in this method use the fixed label Symbolic Node instead of the node's Name
        // property.
        if (refObj == null) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", "Symbolic Node",
                    "A symbolic node must specify a node that it represents.", getFlowObject());
        } else if (!(refObj instanceof IAppFlowNode) || !((IAppFlowNode) refObj).isNavigable()) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", "Symbolic Node",
                    "This symbolic node references an invalid node.", getFlowObject());
        }
    }
}
