package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import java.util.ArrayList;
import java.util.List;

/**
 * An AND, OR or NOT of expressions and further boolean operations, as the generated code of an
 * if in a data node builds it.
 */
public class BooleanOperation
{
	public static final int AND = 1;
	public static final int OR = 2;
	public static final int NOT = 3;

	private int operator;
	// Expression and BooleanOperation objects
	private List<Object> expressions = new ArrayList<Object>();

	public BooleanOperation(int operator)
	{
		this.operator = operator;
	}

	public void addExpression(Object expression)
	{
		expressions.add(expression);
	}

	/**
	 * AND is true when every part is (also when there is none), OR when one is; NOT inverts its
	 * single part. Parts are evaluated in order, only as far as needed.
	 */
	public boolean evaluate(IRuntimeSession mySession)
	{
		for (Object expression : expressions)
		{
			// Each part must be a BooleanOperation or a Condition, or the cast fails.
			boolean value = expression instanceof BooleanOperation ? ((BooleanOperation) expression).evaluate(mySession)
					: ((Condition) expression).evaluate(mySession);
			// NOT uses only its first part and never evaluates the others.
			if (operator == NOT)
				return !value;
			// A true part decides an OR and a false part decides an AND.
			if (value == (operator == OR))
				return value;
		}
		// No part decided the result, so AND gives true and OR gives false. An empty NOT also
		// gives false.
		return operator == AND;
	}
}
