/*
 * Validates an InvokeWorkflow item: it always adds a warn marker asking for replacement, then
 * requires a workflow name and, when a maximum timeout is given, a positive integer. Each failing
 * rule adds its own marker, located by the owning flow node's name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validation for the InvokeWorkflow item.
 *
 */
class InvokeWorkflowValidator extends AbstractFlowObjectValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		String name =  getFlowObject().getProperty("InvokeWorkflow.WORKFLOW");
		String timeout =  getFlowObject().getProperty("InvokeWorkflow.MAX_TIMEOUT");
		String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		
		createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, "This item should be replaced by the new IC connector items. Delete and re-add.", getFlowObject());

		if (name.length() == 0) {
			
			location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "Workflow Name has not been set";			
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
		}
		
		// An empty timeout is not checked; for example "30" passes, "0" and "-5" get separate
		// messages, and "30s" fails parsing.
		if (timeout.length() > 0) {
			try
			{
				int to = Integer.parseInt(timeout);
				if (to == 0)
				{
					String prob = "The Invoke Workflow max timeout value cannot be set to 0.  Clear value to use the default timeout";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
				}
				else if (to < 0)
				{
					String prob = "The Invoke Workflow max timeout value must be a positive number greater than zero.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
				}
			}
			catch(NumberFormatException e)
			{
				String prob = "The Invoke Workflow max time value must be an integer.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
				
			}
		}
	}
}
