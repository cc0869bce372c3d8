/*
 * Checks a Report item with independent tests that can each add a marker at the parent flow node.
 * A chosen variable must exist. The three transaction report types need an activity name.
 * Reporting from a cached form draws a warning.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICacheablePage;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Report;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * ReportValidator validates Report items.
 */
class ReportValidator extends AbstractFlowObjectValidator {

	public void validate() {
		// get basic items
		final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name"); 
		// An empty id means no variable was chosen and is not itself an error.
		String varName = this.getFlowObject().getProperty("report.varId");
		// The type is compared against the Report constants below. Types other than the three
		// transaction types skip the name test.
		String type = this.getFlowObject().getProperty("report.type");

		// validate the entered item actually exists
		if (varName.length() != 0 && this.getVariable(varName) == null) {
			String prob = "The variable selected for the report does not exist in the application";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
		}

		// see if this report type requires a activity name
		if (type.equals(Report.REPORT_TYPE_START_TRANS) ||
		    type.equals(Report.REPORT_TYPE_END_TRANS) ||
		    type.equals(Report.REPORT_TYPE_CANCEL_TRANS)) {
			// A missing activity name for start, end or cancel types creates only a warning
			// marker, not an error.
			if (this.getFlowObject().getProperty("report.trans.name").length() == 0) {
				String prob = "An activity name is required for this activity type.";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, this.getFlowObject());
			}
		}
		
        // The cache test runs whatever the earlier results were.
        validateNotCached();
        
	}

	/**
	 * Warn if the form is cached.
	 */
    private void validateNotCached() {
        IFlowItem item = (IFlowItem)getFlowObject();
        IAppFlowNode node = item.getRoot().getFlowNode();
        // Only ICacheablePage nodes qualify, and "cacheable" must be exactly "true".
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
