package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A VoiceXML record item. (Named in full where used: without this class javac would take
 * java.lang.Record.)
 */
public class Record implements IGenerator
{
	public static final String ALAW_TYPE = "audio/x-alaw-basic";
	public static final String BASIC_TYPE = "audio/basic";
	public static final String WAV_TYPE = "audio/x-wav";

	private String name;
	private boolean beep;
	private String maxtime;
	private boolean modal;
	private String finalSilence;
	private boolean dtmfTerm;
	private String type;
	private String mode;
	private Collection<String> promptNames;

	public Record(String name, boolean beep, String maxtime, boolean modal, String finalSilence, boolean dtmfTerm,
			String type, Collection<String> promptNames)
	{
		this.name = name;
		this.beep = beep;
		this.maxtime = maxtime;
		this.modal = modal;
		this.finalSilence = finalSilence;
		this.dtmfTerm = dtmfTerm;
		this.type = type;
		this.promptNames = promptNames;
	}

	public String getName()
	{
		return name;
	}

	public boolean isBeep()
	{
		return beep;
	}

	public String getMaxtime()
	{
		return maxtime;
	}

	public boolean isModal()
	{
		return modal;
	}

	public String getFinalSilence()
	{
		return finalSilence;
	}

	public boolean isDtfmTerm()
	{
		return dtmfTerm;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * @return the record modes (IVVR platforms only)
	 */
	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public void generate(IOutputGenerator generator)
	{
		Collection<IRuntimePrompt> prompts = loadPrompts(promptNames, generator.getMySession());
		generator.recordBegin(this, prompts);
		for (IRuntimePrompt prompt : prompts)
		{
			((Prompt) prompt).generate(generator);
		}
		generator.recordEnd(this);
	}

	static Collection<IRuntimePrompt> loadPrompts(Collection<String> promptNames, SCESession session)
	{
		ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
		if (promptNames != null)
		{
			for (String promptName : promptNames)
			{
				IRuntimePrompt prompt = PromptFinder.load(promptName, session.getCurrentLanguage(), session);
				prompt.updatePrompt(session);
				prompts.add(prompt);
			}
		}
		return prompts;
	}
}
