/*
 * Checks that an else item directly follows an If condition among its parent's children and that
 * it holds at least one action. A misplaced else gets a validity marker, while an empty one only
 * gets a warning.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.IfCondition;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

import java.util.Iterator;

/**
 * Represents a ElseConditionValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
class ElseConditionValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		this.validateAfterIf();
		this.validateHasActions();
	}

	private void validateAfterIf() {
		IFlowItem elseItem = (IFlowItem)this.getFlowObject();
		IFlowItem parent = elseItem.getParent();
		Iterator<IFlowItem> it = parent.childIterator();
		IFlowItem iterator = null;
		IFlowItem prevIterator = null;

		// Walks the siblings while keeping the previous one, and finds this item by identity. For
		// example, children [If, Else] pass, while an else that is the first child has no
		// predecessor and is reported. The loop returns after the first match, and no marker is
		// added if the item is not among the siblings.
		while(it.hasNext()) {
			prevIterator = iterator;
			iterator = it.next();
			if (iterator == elseItem && (prevIterator == null || !(prevIterator instanceof IfCondition))) {
				String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				String prob = "Else items can only be placed after an If";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
				return;
			}
		}
	}

	private void validateHasActions() {
		if(((IFlowItem)this.getFlowObject()).getNumChildren() == 0) {
			String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String prob = "Else items should have one or more actions added to it";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, this.getFlowObject());
		}
	}
}
