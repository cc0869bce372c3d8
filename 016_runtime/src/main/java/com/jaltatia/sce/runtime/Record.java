package com.jaltatia.sce.runtime;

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

	/** Record modes (IVVR platforms only). */
	public static final String RECORDMODE_AUDIO = "audio";
	public static final String RECORDMODE_AUDIOVIDEO = "audio video";
	public static final String RECORDMODE_VIDEO = "video";

	private String name;
	private boolean beep;
	private String maxtime;
	private boolean modal;
	private String finalSilence;
	private boolean dtmfTerm;
	private String type;
	private String mode;
	private Collection promptNames;
	private Collection grammarInfos;
	private Collection events;

	/**
	 * @param promptNames the PromptRefInfo objects (or prompt names) played before recording
	 * @param grammarInfos the GrammarInfo objects (or grammar names) that end the recording
	 * @param events the event handlers of the record item, or null
	 */
	public Record(String name, boolean beep, String maxtime, boolean modal, String finalSilence, boolean dtmfTerm,
			String type, String mode, Collection promptNames, Collection grammarInfos, Collection events)
	{
		this.name = name;
		this.beep = beep;
		this.maxtime = maxtime;
		this.modal = modal;
		this.finalSilence = finalSilence;
		this.dtmfTerm = dtmfTerm;
		this.type = type;
		this.mode = mode;
		this.promptNames = promptNames;
		this.grammarInfos = grammarInfos;
		this.events = events;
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
		// Prompts are loaded and updated before recordBegin because recordBegin receives the whole
		// collection; a null promptNames gives an empty collection.
		Collection<IRuntimePrompt> prompts = loadPrompts(promptNames, generator.getMySession());
		generator.recordBegin(this, prompts);
		// Every loaded prompt must be a Prompt, or the cast in this loop throws
		// ClassCastException.
		for (IRuntimePrompt prompt : prompts)
		{
			((Prompt) prompt).generate(generator);
		}
		if (grammarInfos != null)
		{
			for (Object info : grammarInfos)
			{
				IRuntimeGrammar grammar = GrammarInfo.load(info, generator.getMySession());
				// A disabled grammar is still loaded but is not written.
				if (grammar.isEnabled())
				{
					grammar.generate(generator);
				}
			}
		}
		if (events != null)
		{
			for (Object event : events)
			{
				((Event) event).generate(generator);
			}
		}
		// The item is closed after its prompts, enabled grammars and events, written in that
		// order.
		generator.recordEnd(this);
	}

	/**
	 * Loads the prompts (PromptRefInfo objects or prompt names) and lets each update itself.
	 */
	static Collection<IRuntimePrompt> loadPrompts(Collection promptNames, SCESession session)
	{
		// The order of promptNames is kept, and each prompt's updatePrompt runs with the session
		// before the prompt is added.
		ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
		if (promptNames != null)
		{
			for (Object promptName : promptNames)
			{
				IRuntimePrompt prompt = PromptRefInfo.load(promptName, session);
				prompt.updatePrompt(session);
				prompts.add(prompt);
			}
		}
		return prompts;
	}
}
