package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validator for Switch Default items.
 * 
 */
public class SwitchDefaultValidator extends AbstractFlowObjectValidator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	public void validate() {
		// The position check and the empty-children warning are independent, so both can fire for
		// one item.
		this.validateDefaultPosition();
		// warn if the Default item has no children
		if (((IFlowItem) this.getFlowObject()).getNumChildren() == 0) {
			// no items!
			final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name"); 
			final String prob = "A Switch Default Case should have some child items.";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, this.getFlowObject());			
		}
	}
	/**
     * Checks that the default is the last child of its parent switch
     * 
     */
    private void validateDefaultPosition() {
    	IFlowItem item = (IFlowItem)this.getFlowObject();
    	IFlowItem parent = item.getParent();
    	int pos = parent.getIndexOfChild(item);
    	// With three children the default must sit at index 2; at index 0 or 1 it is flagged. This
    	// relies on the item having a parent, since a null parent would throw above.
    	if (pos != (parent.getNumChildren() - 1)) {
    		// default is not the last item so that's a problem
    		final String location = parent.getRoot().getFlowNode().getProperty("Name");
    		final String prob = "Default must be the last child of the Switch item.";
    		this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",location, prob, item);			
    	}
    }
}
