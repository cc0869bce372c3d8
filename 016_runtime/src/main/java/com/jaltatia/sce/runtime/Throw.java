package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Throws a VoiceXML event, with a message given as text or by a variable.
 */
public class Throw extends Action
{
	private String name;
	private String message;
	private boolean messageIsVariable;

	public Throw(String name, int count, String message, boolean messageIsVariable)
	{
		super(count);
		this.name = name;
		this.message = message;
		this.messageIsVariable = messageIsVariable;
	}

	public Throw(String name, String countVariable, String message, boolean messageIsVariable)
	{
		super(countVariable);
		this.name = name;
		this.message = message;
		this.messageIsVariable = messageIsVariable;
	}

	public String getName()
	{
		return name;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * @return the message text; for a variable message the variable's current value
	 */
	public String getMessageValue(SCESession session)
	{
		// A null message is returned as null even when it is flagged as a variable.
		if (message == null || !messageIsVariable)
		{
			return message;
		}
		// The variable is read at this call, not when the Throw was built, so it gives the value
		// current at generation.
		return session.getVariableField(new VariableName(message)).getStringValue();
	}

	public void generate(IOutputGenerator generator)
	{
		generator.throwBegin(this);
		generator.throwEnd(this);
	}
}
