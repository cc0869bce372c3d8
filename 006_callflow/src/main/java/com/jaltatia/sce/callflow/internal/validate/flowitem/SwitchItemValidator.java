package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.SwitchCase;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.Iterator;

/**
 * A validator for the SCE SwitchItems.  The validator will complain if:
 * <ul>
 * <li> The switch item does not have a Case as its first child </li>
 * <li> The switch item does not have a variable set </li>
 * <li> The switch item does not have a field set when the selected variable is complex </li>
 * <li> The field selected for the variable does not exist in the selected variable</li>
 * </ul>
 *
 * TODO: Ensure the SwitchItem children are Case and DefaultItems.
 */
public class SwitchItemValidator extends AbstractFlowObjectValidator {

	@Override
    public void validate() {
        // The child check runs first and never stops the variable checks, so one pass can post
        // both kinds of marker.
        validateHasChildren();
        String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
        // check that the variable has been selected properly
        IVariableInfo var = this.getVariable(getFlowObject().getProperty("switch.var")); //$NON-NLS-1$
        // A null result covers both an unset property and a name that matches no variable in the
        // application.
        if (var == null) {
            String prob = "No variable has been selected for the Switch item."; //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject()); //$NON-NLS-1$
        } else if (var.isComplex()) {
            /* The selected variable is a complex variable and the field has not been set */
            String fieldName = getFlowObject().getProperty("switch.field"); //$NON-NLS-1$
            // Only complex variables need a field; a simple variable passes with no field at all.
            if (fieldName.length() == 0 ) {
                String prob = "A complex field must be selected for the Switch item"; //$NON-NLS-1$
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject()); //$NON-NLS-1$
            } else if (!this.fieldExists(var, fieldName)) {
                String prob = "The field selected for the Switch item does not exist in the selected variable"; //$NON-NLS-1$
                this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject()); //$NON-NLS-1$
            }
        }
    }

    /*
     * Helper to ensure a SwitchItem has a Case as its first child node.
     */
    private void validateHasChildren() {
        String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
        IFlowItem item = (IFlowItem)getFlowObject();
        Iterator<IFlowItem> it = item.childIterator();
        // Only the first child is tested: a Case later in the list still fails, and any children
        // after the first Case are not checked here.
        if (!it.hasNext() || !(it.next() instanceof SwitchCase)) {
            /* The switch didn't have a SwitchCase as a child, so there are no cases defined for the switch.  Create a valid marker. */
            String prob = "A Switch item must have at least one Case child."; //$NON-NLS-1$
            this.createMarkerForFlowObject( "com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject()); //$NON-NLS-1$
        }
    }

}
