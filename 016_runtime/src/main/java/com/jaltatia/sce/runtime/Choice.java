/*
 * Holds one menu choice's DTMF key, accept value, next node and grammar descriptions, and writes
 * the choice through an output generator. loadGrammar turns the descriptions into runtime
 * grammars. It must run before generate or getUniqueColNames, which otherwise see an empty list;
 * cleanup empties that list again.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A menu choice: a DTMF key and grammars that lead to the next node.
 */
public class Choice implements IGenerator
{
	private String name;
	private String dtmf;
	private boolean dtmfConstant;
	private String accept;
	private String next;
	/**
	 * Descriptions handed to GrammarInfo.load; may be null for a choice with no grammars.
	 */
	private Collection grammarInfos;
	private boolean enabled;
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	/**
	 * Filled by loadGrammar and emptied by cleanup.
	 */
	private ArrayList<IRuntimeGrammar> grammars = new ArrayList<IRuntimeGrammar>();

	public Choice(String name, String dtmf, boolean dtmfConstant, String accept, String next,
			Collection grammarInfos, boolean enabled)
	{
		this.name = name;
		this.dtmf = dtmf;
		this.dtmfConstant = dtmfConstant;
		this.accept = accept;
		this.next = next;
		this.grammarInfos = grammarInfos;
		this.enabled = enabled;
	}

	/**
	 * Loads the grammars of the choice (see GrammarInfo.load).
	 */
	public void loadGrammar(SCESession session)
	{
		// Clearing first keeps a second load from holding each grammar twice.
		grammars.clear();
		if (grammarInfos != null)
		{
			for (Object info : grammarInfos)
			{
				IRuntimeGrammar grammar = GrammarInfo.load(info, session);
				// A description for which GrammarInfo.load returns null is skipped.
				if (grammar != null)
				{
					grammars.add(grammar);
				}
			}
		}
	}

	public Collection<IRuntimeGrammar> getGrammars()
	{
		// The list itself is returned, so later loads and cleanup change what the caller holds.
		return grammars;
	}

	/**
	 * @return the slot names of the enabled grammars, each once
	 */
	public Collection<String> getUniqueColNames()
	{
		// The linked set keeps first-seen order and drops repeats: enabled grammars with column
		// ids [a, b] and [b, c] give a, b, c.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (IRuntimeGrammar grammar : grammars)
		{
			if (grammar.isEnabled())
			{
				names.addAll(grammar.getColumnIds());
			}
		}
		return names;
	}

	public void cleanup()
	{
		grammars.clear();
	}

	public String getName()
	{
		return name;
	}

	public String getDtmf()
	{
		return dtmf;
	}

	public boolean isDtmfConstant()
	{
		return dtmfConstant;
	}

	public String getAccept()
	{
		return accept;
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

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void generate(IOutputGenerator generator)
	{
		generator.choiceBegin(this);
		// Disabled grammars stay loaded but are left out of the output.
		for (IRuntimeGrammar grammar : grammars)
		{
			if (grammar.isEnabled())
			{
				grammar.generate(generator);
			}
		}
		generator.choiceEnd(this);
	}
}
