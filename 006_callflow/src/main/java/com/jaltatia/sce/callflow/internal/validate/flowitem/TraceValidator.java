package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICacheablePage;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * A validator for {@link TraceItem}.  This will warn if:
 * <ul>
 * <li> Neither trace.varId nor trace.text have values</li>
 * <li> trace.varId is set, but no matching variable can be found in the application</li>
 * <li> The parent form has caching enabled</li>
 * </ul>
 */
class TraceValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
        String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
        String varName = getFlowObject().getProperty("trace.varId"); //$NON-NLS-1$
        // Either the text or the variable alone is enough; these markers are warnings, not
        // validity errors.
        if (varName.length() == 0 && getFlowObject().getProperty("trace.text").length() == 0) { //$NON-NLS-1$
            String prob =  "Trace text and/or variable has not been set."; //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location , prob, getFlowObject()); //$NON-NLS-1$
        }
        // Only a set but unknown variable is flagged, which is separate from the empty case above.
        if (varName.length() != 0 && this.getVariable(varName) == null) {
            //The variable that was set doesn't exist in this application.
            String prob =  "The variable selected to trace does not exist in the application"; //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location , prob, getFlowObject()); //$NON-NLS-1$
        }
        validateNotCached();
	}

    /*
     * Trace items on cacheable forms will only report data when they fetch.  In order to prevent frustration, if a trace
     * item's parent form has caching enabled, then this validator will post a warning message on the trace item.
     */
    private void validateNotCached() {
        IFlowItem item = (IFlowItem)getFlowObject();
        IAppFlowNode node = item.getRoot().getFlowNode();
        // The property is only read for nodes that are cacheable pages; any value other than
        // exactly "true" counts as not cached.
        if( node instanceof ICacheablePage && node.getProperty("cacheable").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$
            String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
            String prob = "Caching is enabled on the parent form.  This item will not generate report data consistently if the form is cached."; //$NON-NLS-1$
            this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, item); //$NON-NLS-1$
        }
    }
}
