/*
 * Event action that leads to the node named by next. Its generate first writes any capture
 * expressions and then the goto element, so the posted expressions come before the jump. The
 * repeat count is given either as a number or as a variable name, and is passed on to Action.
 */
package com.jaltatia.sce.runtime;

import java.util.Collection;

/**
 * Event action that goes to another node, posting captured expressions if there are any.
 */
public class Goto extends Action
{
	private String next;
	private String name;
	private Collection<CaptureExpression> expressionList;
	// a servlet node goes to its first enabled branch
	private boolean enabled;

	public Goto(String next, int count)
	{
		// Enabled, unnamed and without capture expressions.
		this(next, count, true, null, null);
	}

	public Goto(String next, int count, boolean enabled, String name)
	{
		this(next, count, enabled, name, null);
	}

	public Goto(String next, int count, boolean enabled, String name, Collection<CaptureExpression> expressionList)
	{
		super(count);
		this.next = next;
		this.enabled = enabled;
		this.name = name;
		this.expressionList = expressionList;
	}

	public Goto(String next, String countVariable, boolean enabled, String name)
	{
		this(next, countVariable, enabled, name, null);
	}

	public Goto(String next, String countVariable, boolean enabled, String name,
			Collection<CaptureExpression> expressionList)
	{
		super(countVariable);
		this.next = next;
		this.enabled = enabled;
		this.name = name;
		this.expressionList = expressionList;
	}

	public String getNext()
	{
		return next;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getName()
	{
		return name;
	}

	public Collection<CaptureExpression> getExpressionList()
	{
		return expressionList;
	}

	public void generate(IOutputGenerator generator)
	{
		// A null list means nothing is captured, and only the goto is written.
		if (expressionList != null)
		{
			for (CaptureExpression expression : expressionList)
			{
				expression.generate(generator);
			}
		}
		// gotoBegin and gotoEnd are called as a pair, after all the expressions.
		generator.gotoBegin(this);
		generator.gotoEnd(this);
	}
}
