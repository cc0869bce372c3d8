/*
 * Checks a boolean expression flow item, choosing checks by its operator. An empty operator yields
 * one marker and stops, because every later check depends on the operator's kind. Date/time
 * operators go to validateDateTimeCondition, which needs two complex variables with matching date
 * or time field sets. Other operators check the left operand and then the right one independently.
 * Markers here are labelled with the root node's Name only.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCERT;

public class BooleanExpressionValidator extends AbstractFlowObjectValidator {

	/**
	 * Exact, case-sensitive matches against this array decide whether a constant right operand
	 * must parse as a number; operators not listed accept any constant text.
	 */
	private static final String[] NUMERIC_OPS = new String[] {"=", "!=", "<", "<=", ">", ">="};

	public BooleanExpressionValidator() {
	}

	public void validate() {
		String operator = getFlowObject().getProperty("Operator");

		if (operator.length() == 0) {
			String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "The expression does not have an operator selected.";
			
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
			return;
		}

		// In the date/time branch the field and constant operand properties are never read; only
		// the two variable ids matter.
		if (LanguageAndNaming.isDateTimeOperator(operator)) {
			validateDateTimeCondition();
		} else {
			validateLeftOperand(operator);
			validateRightOperand(operator);
		}
	}

	/**
	 * date time conditions will have a left and right variable operand
	 */
	protected void validateDateTimeCondition() {
		String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");

		// make sure we have both operands set to something
		IVariableInfo leftVar = getVariable(getFlowObject().getProperty("LeftOperandID"));
		IVariableInfo rightVar = getVariable(getFlowObject().getProperty("RightVarOperandID"));
		if (leftVar == null) {
			String prob = "Left operand variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
			// Returning here means a missing right operand is only reported once the left is set,
			// so at most one "not set" marker appears per pass.
			return; // cant continue
			
		} else if (rightVar == null) {
			String prob = "Right operand variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
			
			return; // cant continue
		}
		
		// make sure the operands are date/time variables
		if (leftVar.isSimple() || rightVar.isSimple()) {
			// both operands must be variables
			String prob = "Operands must be a date/time variables";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());

			
		} else {
			// check the field sets
			String[] leftFields = ((IComplexVariableInfo)leftVar).getFieldNames();
			String[] rightFields = ((IComplexVariableInfo)rightVar).getFieldNames();
			
			// make sure the left is one of the two date/time sets
			if (!VariableUtil.fieldsMatch(SCERT.TIME_FIELDS, leftFields) && !VariableUtil.fieldsMatch(SCERT.DATE_FIELDS, leftFields)) {
				String prob = "The left operand is not a date/time-compatable variable";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
			} else if (!VariableUtil.fieldsMatch(leftFields, rightFields)) {
				// they should match
				String prob = "The right operand is not a date/time-compatable variable or does not match the left operand variable.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
			}
		}
	}

	protected void validateRightOperand(String operator) {
		// right operand is optional sometimes
		if (LanguageAndNaming.isUniaryOperator(operator)) {
			return;
		}
		
		String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		String varName = getFlowObject().getProperty("RightVarOperandID");
		String fieldName = getFlowObject().getProperty("RightVarOperandFieldID");
		String constant = getFlowObject().getProperty("RightConstOperand");
		
		// A non-empty constant takes precedence; an empty constant makes a variable mandatory, and
		// an empty id is told apart from an id that no longer resolves.
		if (constant.length() == 0) {
			if (varName.length() == 0) {
				String prob = "Right operand (constant value or variable) has not been set";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
				
			} else {
				IVariableInfo var = getVariable(varName);
				if (var == null) {
					String prob = "The variable selected as the right operand does not exist in the application";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
				} else if (var.isComplex()) {
					if (fieldName.length() == 0) {
						String prob = "The right operand variable is complex, so a field must be selected.";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
					} else if (!fieldExists(var, fieldName)) {
						String prob = "The field selected as the right operand not exist in the selected variable";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
					}
				}
			}
		// its a constant value
		} else { // check numeric value contents
			// Double.parseDouble accepts text such as "3.5", "-2" or "1e3"; "abc" throws, and the
			// result is a warn marker, not a validation error, because the expression can still be
			// built.
			if (isNumericOperator(operator)) {
				try {
					Double.parseDouble(constant);
				} catch (NumberFormatException nfe) {
					String prob = "Constant values should be numbers when using numeric comparison operators (=, !=, <, >, etc.).  Non-numeric values may result in runtime exceptions.";
					createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, prob, getFlowObject());
				}
			}
		}
	}

	/**
	 * Unlike the right operand, the left operand is always required and is never a constant.
	 */
	protected void validateLeftOperand(String operator) {
		String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		String varName = getFlowObject().getProperty("LeftOperandID");
		String fieldName = getFlowObject().getProperty("LeftOperandFieldID");
		
		if (varName.length() == 0) {
			String problemMsg = "Left operand variable has not been selected";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
		} else {
			IVariableInfo var = getVariable(varName);
			if (var == null) {
				String prob = "The variable selected as the left operand does not exist in the application";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
			} else if (var.isComplex()) {
				// Collection operators use the complex variable as a whole, so the method returns
				// before any field is required or checked.
				if(LanguageAndNaming.isCollectionOperator(operator)){
					return;
				}
				
				if (fieldName.length() == 0) {
					String prob = "The left operand variable is complex, so a field must be selected.";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
				} else if (!fieldExists(var, fieldName)) {
					String prob = "The field selected as the left operand not exist in the selected variable";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
				}
			}
		}
	}
	
	/**
	 * Linear scan over the six entries; an operator like "contains" returns false and skips
	 * numeric checking.
	 */
	private boolean isNumericOperator(String operator) {
		for (String op : NUMERIC_OPS) {
			if (op.equals(operator)) {
				return true;
			}
		}
		return false;
	}
}
