/*
 * Adds a validation marker to a servlet node that has no GoTo children; validate() runs this
 * single check.
 */
package com.jaltatia.sce.callflow.internal.validate.flownode;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

import java.util.Iterator;

/**
 * Validator for servlet flow objects
 */
class ServletValidator extends AbstractFlowObjectValidator {
    @Override
    public void validate() {
        validateHasGotoBranches();
    }

    /*
     * Ensures servlet has at least one GoTo child
     */
    private void validateHasGotoBranches() {
        int numGoTo = 0;
        IAppFlowNode node = (IAppFlowNode) getFlowObject();
        // Without node details the count stays zero, so the servlet is marked.
        if (node.getNodeDetails() != null) {
            for (Iterator it = node.getNodeDetails().getChildren().iterator(); it.hasNext();) {
                Object child = it.next();
                // Only GoTo children are counted; for example, one GoTo and two other children
                // give a count of 1 and no marker.
                if (child instanceof GoTo) {
                    numGoTo++;
                }
            }
        }
        if (numGoTo == 0) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", node
                    .getProperty("Name"), "A servlet requires one or more GoTo branches.",
                    getFlowObject());
        }
    }
}
