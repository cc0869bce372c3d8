package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for <code>ThrowItems</code>.  The item will be flagged as invalid if:
 * <ul>
 * <li> The event type is not set </li>
 * <li> The event message has a complex variable set and the selected field does not exist</li>
 * <li> The event threshold constant is not an integer greater than or equal to zero</li>
 * <li> If the event threshold is complex and the field is not set</li>
 * <li> If the selected threshold field does not exist in the selected variable</li> 
 * </ul>
 *
 */
public class ThrowValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
        // All three checks run independently, so one item can carry several markers.
        validateEventTypeSet();
        validateThreshold();
        validateMessage();
	}

    /*
     * Checks that the event message is valid.
     */
    private void validateMessage() {
        IVariableInfo var = this.getVariable(getFlowObject().getProperty("message.var")); //$NON-NLS-1$
        // An unset or unknown message variable is not flagged; only a complex variable with a
        // missing or unknown field is.
        if (var != null && var.isComplex() && !this.fieldExists(var, getFlowObject().getProperty("message.field"))) { //$NON-NLS-1$
            String prob = "A valid field must be selected for the event message."; //$NON-NLS-1$
            String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location , prob, this.getFlowObject()); //$NON-NLS-1$
        }        
    }

    /*
     * An event threshold is valid if it contains a non-negative integer constant, or a Simple or Complex variable and (if complex) a field is selected.
     * If there is a problem, a marker will be created.
     */
    private void validateThreshold() {
        String varName = getFlowObject().getProperty("threshold.var"); //$NON-NLS-1$
        String fieldName = getFlowObject().getProperty("threshold.field"); //$NON-NLS-1$
        String constant = getFlowObject().getProperty("ActivateIteration"); //$NON-NLS-1$
        String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$

        // A non-empty constant takes precedence, and then the variable and field are not checked
        // at all.
        if (constant.length() == 0) {
            IVariableInfo var = this.getVariable(varName);
            // A null or simple variable passes, so a threshold with neither constant nor variable
            // raises no marker.
            if (var != null && var.isComplex()) {
                if (fieldName.length() == 0) {
                    String prob = "The selected variable is complex, so a field must be selected to provide the threshold."; //$NON-NLS-1$
                    this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject()); //$NON-NLS-1$
                } else if (!this.fieldExists(var, fieldName)) {
                    String prob = "The field selected as the threshold does not exist in the selected variable."; //$NON-NLS-1$
                    this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject()); //$NON-NLS-1$
                }
            }
        } else {
            try {
                int cons = Integer.parseInt(constant);
                if (cons < 0) {
                    // A negative value such as "-1" is routed to the same catch block as
                    // unparsable text like "abc" or a value past int range, giving a single
                    // message.
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                String prob = "The threshold value must ben an integer greater than or equal to zero."; //$NON-NLS-1$
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Helper to check that the event type has been set, and a marker stating such will be created if it hasn't.
     */
    private void validateEventTypeSet() {        
        String eventName = getFlowObject().getProperty("event.name"); //$NON-NLS-1$
        if (eventName.length() == 0) {
            String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
            String prob = "The event type has not been set"; //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location , prob, this.getFlowObject()); //$NON-NLS-1$
        }
    }
}
