package com.jaltatia.sce.runtime;

import java.util.Collection;

/**
 * A document level link: a DTMF key or grammar (or an event) that leads to another node, optionally
 * posting captured expressions on the way.
 */
public class Link implements IGenerator
{
	private String name;
	private String next;
	private String dtmf;
	private boolean dtmfConstant;
	private String event;
	private Collection grammarInfos;
	private Collection<CaptureExpression> expressionList;
	private boolean enabled;

	/**
	 * @param grammarInfos the GrammarInfo objects (or grammar names) the link listens to
	 */
	public Link(String name, String next, String event, String dtmf, boolean dtmfConstant, Collection grammarInfos,
			boolean enabled, Collection<CaptureExpression> expressionList)
	{
		this.name = name;
		this.next = next;
		this.event = event;
		this.dtmf = dtmf;
		this.dtmfConstant = dtmfConstant;
		this.grammarInfos = grammarInfos;
		this.enabled = enabled;
		this.expressionList = expressionList;
	}

	public String getName()
	{
		return name;
	}

	public String getNext()
	{
		return next;
	}

	public String getDtmf()
	{
		return dtmf;
	}

	public boolean isDtmfConstant()
	{
		return dtmfConstant;
	}

	public String getEvent()
	{
		return event;
	}

	public Collection<CaptureExpression> getExpressionList()
	{
		return expressionList;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void generate(IOutputGenerator generator)
	{
		// Grammars are written between linkBegin and linkEnd, so they belong to the link.
		generator.linkBegin(this);
		// Without grammar infos the link writes begin and end with no grammar between them.
		if (grammarInfos != null)
		{
			for (Object info : grammarInfos)
			{
				// Loaded again on every generate with the generator's session. Disabled grammars
				// are not written.
				IRuntimeGrammar grammar = GrammarInfo.load(info, generator.getMySession());
				if (grammar.isEnabled())
				{
					grammar.generate(generator);
				}
			}
		}
		generator.linkEnd(this);
		// the form that posts the captured expressions sits beside the link
		generator.linkPostBegin(this);
		generator.linkPostEnd(this);
	}
}
