/*
 * Validates an If item using the operand checks it inherits from BooleanExpressionValidator. An
 * empty Operator is allowed only when a BooleanOperator child exists. Date-time operators are
 * checked by validateDateTimeCondition, and all other operators by the left and right operand
 * checks. Unless the early return is taken, the item is finally checked for having children, and
 * getDisplayString supplies the item name used in that message.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.BooleanOperator;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.Iterator;

/**
 * Validation for If item.
 *
 */
class IfConditionValidator extends BooleanExpressionValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		String operator = getFlowObject().getProperty("Operator");
		// With no operator, a single BooleanOperator child is enough, so the loop stops at the
		// first one it finds.
		if (operator.length() == 0) {
			boolean hasBooleanOperation = false;
			IFlowItem field = (IFlowItem) getFlowObject();
			Iterator it = field.getChildren().iterator();
			while (it.hasNext()){
				IFlowItem child = (IFlowItem) it.next();
				if (child instanceof BooleanOperator) {
					hasBooleanOperation = true;
					break;
				}
			}
			if (!hasBooleanOperation) {
				String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				String problemMsg = "The condition does not have an operator selected nor it has any nested boolean operation or expression.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
				// Returning here skips the child-count warning, so an If with neither an operator
				// nor children gets only this one marker.
				return;
			}
		} else if (LanguageAndNaming.isDateTimeOperator(operator)) 
			validateDateTimeCondition();
		else 	{
			validateLeftOperand(operator);
			validateRightOperand(operator);
		}
		validateHasActions();
	}
	
	/**
	 * Returns the item name used in validation messages
	 */
	protected String getDisplayString()
	{
		return "If";
	}
	/**
	 * Validate that the if item has actions defined
	 */
	private void validateHasActions()
	{
		// The child count is only compared with zero, so the kind of child is not checked here.
		if(((IFlowItem)getFlowObject()).getNumChildren() == 0)
		{
			String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String prob = new StringBuilder(String.valueOf(getDisplayString())).append(" items should have one or more actions added to it").toString();
			createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, getFlowObject());
		}
	}
}
