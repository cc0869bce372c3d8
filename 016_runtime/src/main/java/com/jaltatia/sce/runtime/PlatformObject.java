/*
 * Describes a VoiceXML object and writes it through the output generator, with its prompts inside.
 * The add methods collect parameters and shadow variable names before generate runs. On each call,
 * generate loads the prompts from the session again, then writes begin, each prompt, and end, in
 * that order.
 */
package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A VoiceXML object: a platform specific component whose results are posted as shadow variables.
 */
public class PlatformObject implements IGenerator
{
	private String name;
	private String classId;
	private String data;
	private String type;
	private String archive;
	private String codeBase;
	private String codeType;
	/**
	 * PromptRefInfo objects or prompt names; null gives no prompts.
	 */
	private Collection promptNames;
	private ArrayList<Parameter> params = new ArrayList<Parameter>();
	private ArrayList<String> shadowVariables = new ArrayList<String>();

	public PlatformObject(String name, String classId, String data, String type, String archive, String codeBase,
			String codeType, Collection promptNames)
	{
		this.name = name;
		this.classId = classId;
		this.data = data;
		this.type = type;
		this.archive = archive;
		this.codeBase = codeBase;
		this.codeType = codeType;
		this.promptNames = promptNames;
	}

	public void addParam(String name, String value, int mode)
	{
		// The mode is not checked against Parameter's CONSTANT, EXPRESSION or VARIABLE.
		params.add(new Parameter(name, value, mode));
	}

	public void addShadowVariable(String name)
	{
		shadowVariables.add(name);
	}

	public String getName() { return name; }

	public String getClassId() { return classId; }

	public String getData() { return data; }

	public String getType() { return type; }

	public String getArchive() { return archive; }

	public String getCodeBase() { return codeBase; }

	public String getCodeType() { return codeType; }

	public Collection<Parameter> getParams()
	{
		return params;
	}

	public Collection<String> getShadowVariables()
	{
		return shadowVariables;
	}

	public void generate(IOutputGenerator generator)
	{
		// updatePrompt has already been called on each loaded prompt. The same list goes to
		// platformObjectBegin and to the loop, and each entry must be a Prompt because of the
		// cast.
		Collection<IRuntimePrompt> prompts = Record.loadPrompts(promptNames, generator.getMySession());
		generator.platformObjectBegin(this, prompts);
		for (IRuntimePrompt prompt : prompts)
		{
			((Prompt) prompt).generate(generator);
		}
		generator.platformObjectEnd(this);
	}
}
