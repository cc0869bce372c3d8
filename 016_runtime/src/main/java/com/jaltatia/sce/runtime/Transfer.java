package com.jaltatia.sce.runtime;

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
	/**
	 * Values for destType, timeoutType and aaiType: CONSTANT uses the string as is, VARIABLE as
	 * the name of a variable holding it.
	 */
	public static final int CONSTANT = 1;
	public static final int VARIABLE = 2;

	public enum TransferType
	{
		BRIDGED, BLIND, CONSULTATION
	}

	/** How a transfer to AACC hands on the call data. */
	public enum Mode
	{
		SHARED_UUI, SERVICE_PROVIDER
	}

	/** The protocol of a transfer to AACC; with AML the generated code fetches a landing pad as destination. */
	public enum Protocol
	{
		SIP, AML
	}

	private String name;
	private String destNumber;
	private int destType;
	private String xferAudioName;
	private String connectTimeout;
	private int timeoutType;
	private String maxTime;
	private TransferType transferType;
	private Collection promptNames;
	private Collection grammarInfos;
	private String aai;
	private int aaiType;
	private boolean convertErrors;
	private boolean hexEncode;
	/**
	 * Rebuilt on each generate call; null before the first one.
	 */
	private ArrayList<IRuntimeGrammar> grammars;
	// the session of the document being generated
	private SCESession session;

	/**
	 * @param form the form that holds the transfer
	 * @param convertErrors true to store a transfer error event as the transfer's value instead
	 *            of throwing it
	 * @param hexEncode true to send the AAI hex encoded
	 */
	public Transfer(String name, String destNumber, int destType, String xferAudioName, String connectTimeout,
			int timeoutType, String maxTime, TransferType transferType, Collection promptNames,
			Collection grammarInfos, Form form, String aai, int aaiType, boolean convertErrors, boolean hexEncode)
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
		this.grammarInfos = grammarInfos;
		this.aai = aai;
		this.aaiType = aaiType;
		this.convertErrors = convertErrors;
		this.hexEncode = hexEncode;
	}

	/**
	 * A transfer to AACC: the AAI is sent as it is; with the AML protocol the destination is the
	 * landing pad the generated code fetched.
	 */
	public Transfer(String name, String destNumber, int destType, String xferAudioName, String connectTimeout,
			int timeoutType, String maxTime, TransferType transferType, Collection promptNames,
			Collection grammarInfos, Form form, String aai, int aaiType, boolean convertErrors, boolean toAACC,
			Mode mode, Protocol protocol, String ucidVariable)
	{
		// hexEncode is passed as false, so the AAI is sent as it is.
		this(name, destNumber, destType, xferAudioName, connectTimeout, timeoutType, maxTime, transferType,
				promptNames, grammarInfos, form, aai, aaiType, convertErrors, false);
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

	public boolean isConvertErrors() { return convertErrors; }

	public boolean isHexEncode() { return hexEncode; }

	/**
	 * @return the prompt played while the transfer connects (its single phrase), or null
	 */
	public Prompt getXferAudio()
	{
		// Uses the session set by generate, so with xferAudioName set this must run during or
		// after generate.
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
		// The session and grammars are set first so getXferAudio and getGrammars work while the
		// generator writes the transfer.
		session = generator.getMySession();
		grammars = new ArrayList<IRuntimeGrammar>();
		if (grammarInfos != null)
		{
			for (Object info : grammarInfos)
			{
				// Every grammar is kept here, enabled or not; only enabled ones are written below.
				grammars.add(GrammarInfo.load(info, session));
			}
		}
		// Prompts are loaded and updated before transferBegin because it receives the whole
		// collection; a null promptNames gives an empty collection.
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
		// The transfer is closed after its prompts and enabled grammars, written in that order.
		generator.transferEnd(this);
	}
}
