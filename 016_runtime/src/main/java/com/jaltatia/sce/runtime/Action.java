package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * The action of an event handler. It runs at the event count given either as a number or by a
 * variable; a count of 0 means at every count.
 */
public abstract class Action implements IGenerator
{
	/**
	 * Used only when countVariable is null. Which of the two fields applies depends on the
	 * constructor used.
	 */
	private int count;
	private String countVariable;
	protected Event event;

	public Action(int count)
	{
		this.count = count;
	}

	public Action(String countVariable)
	{
		this.countVariable = countVariable;
	}

	public int getCount(SCESession session)
	{
		if (countVariable == null)
		{
			return count;
		}
		// The variable is read on every call, so a change to its value affects later counts.
		IVariableField field = session.getVariableField(new VariableName(countVariable));
		if (field == null)
		{
			session.throwRTException("Variable " + countVariable + " does not exist");
		}
		return field.getIntValue();
	}

	public Event getEvent()
	{
		return event;
	}

	public void setEvent(Event event)
	{
		this.event = event;
	}

	/**
	 * @return a form id unique in the generated document, for actions that write a form of their
	 *         own after the document body
	 */
	protected String makeFormName(String prefix)
	{
		// The identity hash code in hex tells apart actions that share a prefix, for example
		// "Exit" followed by hex digits.
		return prefix + Integer.toHexString(System.identityHashCode(this));
	}
}
