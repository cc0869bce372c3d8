/*
 * Checks a Report Alarm item with independent tests, so one run can create several markers. A
 * reason message or a variable is required. A named variable must resolve. A cached parent form
 * draws a warning.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICacheablePage;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * ReportAlarmValidator validates Report Alarm items.
 */
class ReportAlarmValidator extends AbstractFlowObjectValidator {

	public void validate() {
		// get basic items
		final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name"); 
		// An empty variable id means no variable was chosen; the existence test below skips that
		// case.
		String varName = this.getFlowObject().getProperty("alarm.varId");

		// Both properties empty is an error. Either one alone is enough.
		if (this.getFlowObject().getProperty("alarm.message").length() == 0 && varName.length() == 0) {
			String prob = "An alarm must specify a reason messsage or a variable.";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());			
		}

		// Resolution is tried only for a non-empty id. An id that does not resolve gives an error
		// even when a message is present.
		if (varName.length() != 0 && this.getVariable(varName) == null) {
			String prob = "The variable selected for the report does not exist in the application";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
		}
		
        validateNotCached();
        
	}

	/**
	 * Warn if the form is cached.
	 */
    private void validateNotCached() {
        IFlowItem item = (IFlowItem)getFlowObject();
        IAppFlowNode node = item.getRoot().getFlowNode();
        // Only nodes that implement ICacheablePage are checked. The property must equal exactly
        // "true", so any other value, such as "TRUE", draws no warning.
        if (node instanceof ICacheablePage &&
                node.getProperty("cacheable").equals("true")) {
            final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
            final String prob = "Caching is enabled on the parent form.  This " +
            		"item will not generate report data consistently if the " +
                    "form is cached.";
            this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, item);
        }
    }
}
