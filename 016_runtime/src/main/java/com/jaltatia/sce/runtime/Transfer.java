package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A VoiceXML transfer of the call. Destination, connect timeout and AAI are each a constant or the
 * name of a variable holding the value.
 */
public class Transfer implements IGenerator
{
	public static final int CONSTANT = 1;
	public static final int VARIABLE = 2;

	public enum TransferType
	{
		BRIDGED, BLIND, CONSULTATION
	}

	private String name;
	private String destNumber;
	private int destType;
	private String xferAudioName;
	private String connectTimeout;
	private int timeoutType;
	private String maxTime;
	private TransferType transferType;
	private Collection<String> promptNames;
	private Collection<String> grammarNames;
	private String aai;
	private int aaiType;
	private ArrayList<IRuntimeGrammar> grammars;
	// the session of the document being generated
	private SCESession session;

	public Transfer(String name, int destType, String destNumber, String xferAudioName, String connectTimeout,
			int timeoutType, String maxTime, TransferType transferType, Collection<String> promptNames,
			Collection<String> grammarNames, String aai, int aaiType)
	{
		this.name = name;
		this.destType = destType;
		this.destNumber = destNumber;
		this.xferAudioName = xferAudioName;
		this.connectTimeout = connectTimeout;
		this.timeoutType = timeoutType;
		this.maxTime = maxTime;
		this.transferType = transferType;
		this.promptNames = promptNames;
		this.grammarNames = grammarNames;
		this.aai = aai;
		this.aaiType = aaiType;
	}

	public String getName() { return name; }

	public String getDestNumber() { return destNumber; }

	public int getDestType() { return destType; }

	public String getConnectTimeout() { return connectTimeout; }

	public int getTimeoutType() { return timeoutType; }

	public String getMaxTime() { return maxTime; }

	public TransferType getTransferType() { return transferType; }

	public String getAai() { return aai; }

	public int getAaiType() { return aaiType; }

	/**
	 * @return the prompt played while the transfer connects (its single phrase), or null
	 */
	public Prompt getXferAudio()
	{
		return xferAudioName == null ? null : (Prompt) PromptFinder.load(xferAudioName, session.getCurrentLanguage(), session);
	}

	/**
	 * @return the grammars listened to during a bridged transfer, loaded when the transfer is
	 *         generated
	 */
	public Collection<IRuntimeGrammar> getGrammars()
	{
		return grammars;
	}

	public void generate(IOutputGenerator generator)
	{
		session = generator.getMySession();
		grammars = new ArrayList<IRuntimeGrammar>();
		if (grammarNames != null)
		{
			for (String grammarName : grammarNames)
			{
				grammars.add(GrammarFinder.load(grammarName, session.getCurrentLanguage()));
			}
		}
		Collection<IRuntimePrompt> prompts = Record.loadPrompts(promptNames, session);
		generator.transferBegin(this, prompts);
		for (IRuntimePrompt prompt : prompts)
		{
			((Prompt) prompt).generate(generator);
		}
		for (IRuntimeGrammar grammar : grammars)
		{
			if (grammar.isEnabled())
			{
				grammar.generate(generator);
			}
		}
		generator.transferEnd(this);
	}
}
