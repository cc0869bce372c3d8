/*
 * Adds a validation marker to a menu node that has no choice children; validate() runs this single
 * check.
 */
package com.jaltatia.sce.callflow.internal.validate.flownode;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Choice;
import com.jaltatia.sce.callflow.internal.flowitem.WebChoice;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validator for menu flow objects
 */
class MenuValidator extends AbstractFlowObjectValidator {
    @Override
    public void validate() {
        validateHasChoices();
    }

    /*
     * Ensures menu has at least one choice child
     */
    private void validateHasChoices() {
        int numChoices = 0;
        IAppFlowNode node = (IAppFlowNode) getFlowObject();
        // Null node details are treated as no children, so the count stays zero and the marker is
        // added.
        if (node.getNodeDetails() != null) {
            for (IFlowItem child : node.getNodeDetails().getChildren()) {
                // Both Choice and WebChoice count; a menu whose children are one WebChoice and one
                // item of another type gives a count of 1 and passes.
                if ((child instanceof Choice) || (child instanceof WebChoice)) {
                    numChoices++;
                }
            }
        }
        if (numChoices == 0) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", node
                    .getProperty("Name"),
                    "A menu requires one or more choices", getFlowObject());
        }
    }
}
