package com.jaltatia.sce.runtime;

/**
 * One comparison of a boolean operation (see BooleanOperation): a Condition without a target node,
 * with the same operators.
 */
public class Expression extends Condition
{
	public Expression(String name, String variableA, int operator, String operand, boolean operandBIsVariable)
	{
		// Both constructors only pass their arguments to Condition.
		super(name, variableA, operator, operand, operandBIsVariable);
	}

	public Expression(String name, String variableA, int operator)
	{
		super(name, variableA, operator);
	}
}
