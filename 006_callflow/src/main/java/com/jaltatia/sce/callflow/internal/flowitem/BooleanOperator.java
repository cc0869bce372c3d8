package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * An AND, OR or NOT node in a boolean tree whose children are expressions or further operators.
 */
public class BooleanOperator extends FlowItem 
{
	public final static String PROP_OPERATOR = "Operator";

	
	static final Class<?>[] CHILD_TYPES = {
		BooleanExpression.class,
		BooleanOperator.class,		
	};

	
	
	/** {@inheritDoc} */
	@Override
	protected Class<?>[] getSupportedChildTypes() 
	{
		return CHILD_TYPES;
	}
	
	public boolean acceptChild(final Class childClass) 
	{
		// Assumes Operator is always set; a missing value would throw on equals.
		final String operator = getProperty(BooleanOperator.PROP_OPERATOR);
		// if this is the NOT operator then don't accept a child if we already have one
		if( operator.equals("NOT") && getChildren().size() > 0 ) {
			// NOT is unary: it rejects any further child once it has one.
			return false;
			
		} else // NOT IfCondition or ElseIfCondition
			if( childClass.equals(IfCondition.class) || childClass.equals(ElseIfCondition.class)) {
			// Conditions are rejected explicitly before the supported child type check.
			return false;
		
		} else {
				
			return super.acceptChild(childClass);
		}
	}
}
