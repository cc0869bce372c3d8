/*
 * Validates an else-if item by running every inherited If-condition check and then requiring that
 * the item directly follows an IfCondition sibling.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.IfCondition;

import java.util.Iterator;

/**
 * Represents a ElseIfConditionValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
class ElseIfConditionValidator extends IfConditionValidator {

	@Override
	public void validate() {
		super.validate();
		this.validateAfterIf();
	}

	@Override
	protected String getDisplayString() {
		return "Else If";
	}

	private void validateAfterIf() {
		IFlowItem elseItem = (IFlowItem)this.getFlowObject();
		IFlowItem parent = elseItem.getParent();
		Iterator<IFlowItem> it = parent.childIterator();
		IFlowItem iterator = null;
		IFlowItem prevIterator = null;

		// Follows the same walk as for else items. When this item is reached by identity, a
		// missing predecessor or one that is not an IfCondition gets a validity marker, and the
		// scan stops.
		while(it.hasNext()) {
			prevIterator = iterator;
			iterator = it.next();
			if (iterator == elseItem && (prevIterator == null || (!(prevIterator instanceof IfCondition)))) {
				String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				String prob = "Else If items can only be placed after an If or Else If item.";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
				return;
			}
		}
	}
}
