package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * A validator for {@link VarCollIterator}.  This will complain if:
 * <ul>
 * <li> The variable selection does not identify a variable in the application
 * </ul>
 */
public class VarCollIteratorValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
        // The variable only has to exist; its type is not checked.
        IVariableInfo var = this.getVariable(getFlowObject().getProperty("varid")); //$NON-NLS-1$
		if (var == null) {
            String prob = "The variable has not been set."; //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString() , prob, this.getFlowObject()); //$NON-NLS-1$
		}
	}

    private String getLocationString() {
        return ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
    }

}
