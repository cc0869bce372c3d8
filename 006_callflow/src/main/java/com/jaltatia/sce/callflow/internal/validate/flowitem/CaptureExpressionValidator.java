/*
 * Adds an error marker when a capture-expression item has no expression text or no variable name.
 * The expression is checked first, and the two checks run independently of each other.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

public class CaptureExpressionValidator extends AbstractFlowObjectValidator {

    public void validate() {
        validateExpression();
        validateVariable();
    }
    
    private void validateVariable() {
        String varName = getFlowObject().getProperty("varname");
        if (varName.length() == 0) {
            // The location here is just the root flow node's Name, with no suffix added.
            String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
            String prob = "The variable has not been set.";
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob,
                    getFlowObject());
        } else {
            getVariable(varName);
        }
    }

    private void validateExpression() {
        String eventName = getFlowObject().getProperty("expr");
        // Only emptiness is checked; the expression text itself is not parsed.
        if (eventName.length() == 0) {
            String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
            String prob = "No ECMA script expression specified.";
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob,
                    getFlowObject());
        }
    }

}
