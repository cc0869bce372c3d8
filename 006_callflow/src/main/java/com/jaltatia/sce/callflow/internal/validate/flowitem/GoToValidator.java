/*
 * Validates a GoTo item in two steps: it needs a reference target and, when no ActivateIteration
 * constant is set, a usable threshold variable. The threshold check follows the same pattern as
 * the value check in ExternalPropertyValidator, except that a variable that does not resolve adds
 * no marker. Markers are located by the owning flow node's name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validation for GoTo items
 *
 */
class GoToValidator extends AbstractFlowObjectValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		validateNextFormSet();
		validateThreshold();
	}

	/**
	 * Validates the iteration threshold 
	 */
	private void validateThreshold() 
	{
		// threshold.var and threshold.field matter only when the ActivateIteration constant is
		// empty.
		String varName = getFlowObject().getProperty("threshold.var");
		String fieldName = getFlowObject().getProperty("threshold.field");
		String constant = getFlowObject().getProperty("ActivateIteration");
		String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		
		if (constant.length() == 0) 
		{
			IVariableInfo var = getVariable(varName);
					
			// A null variable is accepted without a marker, so an item with neither constant nor
			// variable passes this check.
			if (var != null)
			{
				if(var.isComplex())
				{					
					if(fieldName.length() == 0) 
					{
						String prob = "The selected variable is complex, so a field must be selected to provide the threshold.";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
					}
					else if(!fieldExists(var, fieldName))
					{
						String prob = "The field selected as the threshold does not exist in the selected variable.";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
					}
				}
			}
		}	

		
	}

	/**
	 * Validate that the next node has been set in the item
	 */
	private void validateNextFormSet() {
		// The validated object is cast to IFlowObjectReference; a null reference target yields one
		// marker.
		if (((IFlowObjectReference)getFlowObject()).getReferenceObject() == null) {
			String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "The next node to go to in the flow has not been selected";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
		}
		
	}
}
