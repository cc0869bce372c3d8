package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * One comparison: a left variable and field, an operator, and a right side given either as a
 * variable and field or as a constant.
 */
public class BooleanExpression extends FlowItem {
	
	public final static String PROP_VAR_A_ID = "LeftOperandID";
	public final static String PROP_VAR_A_FIELD_ID = "LeftOperandFieldID";
	public final static String PROP_OPERATOR = "Operator";
	public final static String PROP_OPERAND_VAR_ID = "RightVarOperandID";
	public final static String PROP_OPERAND_VAR_FIELD_ID = "RightVarOperandFieldID";
	public final static String PROP_OPERAND_CONST_VALUE = "RightConstOperand";
	
	/** array of all properties which may contain ResourcReference
	 */
	public final static String[] VARIABLE_REF_PROP_IDS = { PROP_VAR_A_ID, PROP_OPERAND_VAR_ID };
	
	/** array of all properties which contain varaible field references 
	 */
	public final static String[] FIELD_PROP_IDS = { PROP_VAR_A_FIELD_ID, PROP_OPERAND_VAR_FIELD_ID };
	
	/** @return The variable resources used by this element
	 */
	public Set<ResourceReference> getResourceReferences() {	
		// The constant operand is not a resource, so only the two variable properties are listed.
		return getVariableReferences(VARIABLE_REF_PROP_IDS);
	}

	/** updates the references to variables and variable fields in this element after a paste operation.
	 *  @param pasteOp will tell us how the resource names have changed
	 */
	public void updatePostPasteReferences(final PasteOperation pasteOp) 
	{
		// Field properties are not passed here; they follow their variables by position in
		// FIELD_PROP_IDS.
		updatePostPasteVariableReferences(pasteOp, VARIABLE_REF_PROP_IDS);
	}

}
