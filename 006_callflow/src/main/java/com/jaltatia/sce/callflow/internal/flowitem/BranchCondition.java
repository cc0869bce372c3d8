package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.Set;

/**
 * Kept so flows that still contain it load; same operand layout as BooleanExpression.
 */
@Deprecated	
public class BranchCondition extends LinkableFlowItem {

	public final static String PROP_VAR_A_ID = "LeftOperandID";
	public final static String PROP_VAR_A_FIELD_ID = "LeftOperandFieldID";
	public final static String PROP_OPERATOR = "Operator";
	public final static String PROP_OPERAND_VAR_ID = "RightVarOperandID";
	public final static String PROP_OPERAND_VAR_FIELD_ID = "RightVarOperandFieldID";
	public final static String PROP_OPERAND_CONST_VALUE = "RightConstOperand";
		
	
	/** array of all properties which may contain ResourceReferences */
	private final static String[] VARIABLE_REF_PROP_IDS = { PROP_VAR_A_ID, PROP_OPERAND_VAR_ID };
	
	
	/**
	 * Unary operators take one operand only.
	 * 
	 * @return <code>true</code> is the operator is a unary one
	 */
	public boolean isUniaryOperator() {
		// All three checks read the Operator property and defer to LanguageAndNaming.
		return LanguageAndNaming.isUniaryOperator( getProperty(BranchCondition.PROP_OPERATOR ) );
	}
	
	/**
	 * @return <code>true</code> is the operator is a date/time one
	 */
	public boolean isDateTimeOperator() {
		return LanguageAndNaming.isDateTimeOperator( getProperty(BranchCondition.PROP_OPERATOR ) );
	}
	/**
	 * @return <code>true</code> is the operator is a collection one
	 */
	public boolean isCollectionOperator() {
		return LanguageAndNaming.isCollectionOperator( getProperty(BranchCondition.PROP_OPERATOR ) );
	}
	
	/** @return The variable resources used by this element
	 */
	public Set<ResourceReference> getResourceReferences() {
		// Only the left and right variables are resources; the constant operand is not.
		return getVariableReferences( VARIABLE_REF_PROP_IDS );
	}
	
	/** updates the references to variables and variable fields in this element after a paste operation.
	 *  @param pasteOp will tell us how the resource names have changed
	 */
	public void updatePostPasteReferences(final PasteOperation pasteOp) {
		updatePostPasteVariableReferences(pasteOp, VARIABLE_REF_PROP_IDS);
	}

}
