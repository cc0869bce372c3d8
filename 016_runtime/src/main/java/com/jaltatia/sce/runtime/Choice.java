package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.GrammarFinder;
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
	private Collection<String> grammarNames;
	private boolean enabled;
	private int id;
	private ArrayList<IRuntimeGrammar> grammars = new ArrayList<IRuntimeGrammar>();

	public Choice(String name, String dtmf, boolean dtmfConstant, String accept, String next,
			Collection<String> grammarNames, boolean enabled)
	{
		this.name = name;
		this.dtmf = dtmf;
		this.dtmfConstant = dtmfConstant;
		this.accept = accept;
		this.next = next;
		this.grammarNames = grammarNames;
		this.enabled = enabled;
	}

	/**
	 * Loads the grammars of the choice in the current language.
	 */
	public void loadGrammar(SCESession session)
	{
		grammars.clear();
		if (grammarNames != null)
		{
			for (String grammarName : grammarNames)
			{
				IRuntimeGrammar grammar = GrammarFinder.load(grammarName, session.getCurrentLanguage());
				if (grammar != null)
				{
					grammars.add(grammar);
				}
			}
		}
	}

	public Collection<IRuntimeGrammar> getGrammars()
	{
		return grammars;
	}

	/**
	 * @return the slot names of the enabled grammars, each once
	 */
	public Collection<String> getUniqueColNames()
	{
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
