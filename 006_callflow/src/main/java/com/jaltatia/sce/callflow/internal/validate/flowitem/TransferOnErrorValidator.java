package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for {@link TransferError} in order to ensure that:
 * <ul>
 * <li>The destination number is validly set</li>
 * <li>The AAI data is validly set</li>
 * <li>If the threshold is a complex variable, an existing field of it is selected</li>
 * </ul>
 *
 */
class TransferOnErrorValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
        validateThreshold();
        validateDestinationSet();
        validateAAISet();
	}

    /*
     * An event threshold is valid if it contains a constant, or a Simple or Complex variable and (if complex) a field is selected.
     * If there is a problem, a marker will be created.
     */
    private void validateThreshold() {
        String varName = getFlowObject().getProperty("threshold.var"); //$NON-NLS-1$
        String fieldName = getFlowObject().getProperty("threshold.field"); //$NON-NLS-1$
        String constant = getFlowObject().getProperty("ActivateIteration"); //$NON-NLS-1$
        // Unlike ThrowValidator, a non-empty constant is accepted without parsing, so negative or
        // non-numeric text passes.
        if (constant.length() == 0) {
            IVariableInfo var = this.getVariable(varName);
            if (var != null && var.isComplex()) {
                if (fieldName.length() == 0) {
                    String prob = "The selected variable is complex, so a field must be selected to provide the threshold."; //$NON-NLS-1$
                    this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject()); //$NON-NLS-1$
                } else if (!this.fieldExists(var, fieldName)) {
                    String prob = "The field selected as the threshold does not exist in the selected variable."; //$NON-NLS-1$
                    this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject()); //$NON-NLS-1$
                }
            }
        }
    }

    private void validateAAISet() {
        // An unset AAI variable is allowed; only a complex variable needs a valid field.
        IVariableInfo var = this.getVariable(getFlowObject().getProperty("xfer.aai.var")); //$NON-NLS-1$
        if (var != null && var.isComplex()) {
            /* The selected variable is a complex variable and the field has not been set */
            String fieldName = getFlowObject().getProperty("xfer.aai.var.field"); //$NON-NLS-1$
            if (fieldName.length() == 0) {
                String prob = "The selected variable is complex, so a field must be selected to provide the AAI data."; //$NON-NLS-1$
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject()); //$NON-NLS-1$
            } else if (!this.fieldExists(var, fieldName)) {
                String prob = "The field selected as the AAI data does not exist in the selected variable"; //$NON-NLS-1$
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject()); //$NON-NLS-1$
            } 
        }
    }

    private void validateDestinationSet() {
        String fieldName = getFlowObject().getProperty("DestinationNumberVarFieldID"); //$NON-NLS-1$
        String constant = getFlowObject().getProperty("DestinationNumberConst"); //$NON-NLS-1$
        IVariableInfo var = null;
        // The assignment inside the condition runs only when the constant is empty, so with a
        // constant set var stays null and the field checks are skipped.
        if (constant.length() == 0 && ((var = this.getVariable(getFlowObject().getProperty("DestinationNumberVarID"))) == null)) { //$NON-NLS-1$
            //Neither a variable or a constant has been set to provide the destination number
            String prob = "A variable containing the destination number must be selected or provide a hard coded destination number"; //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject()); //$NON-NLS-1$
        } else if (var != null && var.isComplex()) {
            /* The selected variable is a complex variable and the field has not been set */
            if (fieldName.length() == 0) {
                String prob = "The selected variable is complex, so a field must be selected to provide the destination number."; //$NON-NLS-1$
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject()); //$NON-NLS-1$
            } else if (!this.fieldExists(var, fieldName)) {
                String prob = "The field selected as the destination number does not exist in the selected variable"; //$NON-NLS-1$
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject()); //$NON-NLS-1$
            }
        }        
    }
    
    private String getLocationString() {
        // Appends the item's own name, e.g. a node "Main" and item "x1" give "Main->transfer: x1",
        // to tell several transfers on one node apart.
        return ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->transfer: " + getFlowObject().getProperty("Name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
