/*
 * Writes a blind-transfer event action in two passes. generate writes the jump inside the event
 * handler and then adds this object to the document's post-generation list. postGenerate runs
 * later and writes the transfer form, with its prompts, after the document body. Both passes pass
 * the same object to the generator; the boolean flag tells it which part to write.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Event action that makes a blind transfer and then exits. It goes to a transfer form that is
 * written after the document body.
 */
public class TransferOnError extends Action implements IPostGenerator
{
	public static final int CONSTANT = 1;
	public static final int VARIABLE = 2;

	private String name;
	private String destNumber;
	private int destType;
	private Collection<String> promptNames;
	private String aai;
	private int aaiType;

	public TransferOnError(int count, String name, String destNumber, int destType, Collection<String> promptNames,
			String aai, int aaiType)
	{
		super(count);
		// Both constructors share init, so they differ only in whether the event count is a number
		// or a variable name.
		init(name, destNumber, destType, promptNames, aai, aaiType);
	}

	public TransferOnError(String countVariable, String name, String destNumber, int destType,
			Collection<String> promptNames, String aai, int aaiType)
	{
		super(countVariable);
		init(name, destNumber, destType, promptNames, aai, aaiType);
	}

	private void init(String name, String destNumber, int destType, Collection<String> promptNames, String aai,
			int aaiType)
	{
		this.name = name;
		this.destNumber = destNumber;
		this.destType = destType;
		this.promptNames = promptNames;
		this.aai = aai;
		this.aaiType = aaiType;
	}

	public String getName()
	{
		return name;
	}

	public String getFormName()
	{
		// For a transfer named xfer this gives xferForm, the form the action jumps to and the form
		// postGenerate writes.
		return name + "Form";
	}

	public String getDestNumber()
	{
		return destNumber;
	}

	public int getDestType()
	{
		return destType;
	}

	public String getAai()
	{
		return aai;
	}

	public int getAaiType()
	{
		return aaiType;
	}

	public void generate(IOutputGenerator generator)
	{
		// In-body pass: no prompts and flag false, so only the jump to the form is written.
		generator.transferOnErrorBegin(this, null, false);
		generator.transferOnErrorEnd(this, false);
		// The form cannot be written inside the handler, so it is queued for the session's
		// document to write after the body.
		AppDocument.getPostGen(generator.getMySession()).add(this);
	}

	public void postGenerate(IOutputGenerator generator)
	{
		SCESession session = generator.getMySession();
		ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
		if (promptNames != null)
		{
			for (String promptName : promptNames)
			{
				// Prompts are loaded in the session's current language at post-generation time,
				// and each is updated for the session before it is written.
				IRuntimePrompt prompt = PromptFinder.load(promptName, session.getCurrentLanguage(), session);
				prompt.updatePrompt(session);
				prompts.add(prompt);
			}
		}
		// Flag true marks the form pass; the loaded prompts are passed both here and generated one
		// by one before the end call.
		generator.transferOnErrorBegin(this, prompts, true);
		for (IRuntimePrompt prompt : prompts)
		{
			((Prompt) prompt).generate(generator);
		}
		generator.transferOnErrorEnd(this, true);
	}
}
