package com.jaltatia.sce.runtime;

import java.util.Collection;

/**
 * A document level link: a DTMF key (or an event) that leads to another node, optionally posting
 * captured expressions on the way.
 */
public class Link implements IGenerator
{
	private String name;
	private String next;
	private String dtmf;
	private boolean dtmfConstant;
	private String event;
	private Collection<CaptureExpression> expressionList;
	private boolean enabled = true;

	public Link(String name, String next, String dtmf, boolean dtmfConstant, String event,
			Collection<CaptureExpression> expressionList)
	{
		this.name = name;
		this.next = next;
		this.dtmf = dtmf;
		this.dtmfConstant = dtmfConstant;
		this.event = event;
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
		generator.linkBegin(this);
		generator.linkEnd(this);
		// the form that posts the captured expressions sits beside the link
		generator.linkPostBegin(this);
		generator.linkPostEnd(this);
	}
}
