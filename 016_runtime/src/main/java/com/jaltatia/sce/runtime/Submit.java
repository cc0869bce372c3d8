/*
 * Describes a submit to the next node: its target, the names posted with it, the method, the
 * encoding and the name used for catch-handler counters. generate hands the submit and its list to
 * the output generator as a begin/end pair. A static table of session fields is filled once, when
 * the class loads, by the static block. Each row pairs a posted name with the script expression
 * every platform uses to read it.
 */
package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A submit to the next node, with the names of the values posted along.
 */
public class Submit
{
	/** Session fields posted on the first call into the application. */
	public static final Collection<SessionVarField> sessionVarFields = new ArrayList<SessionVarField>();

	/**
	 * Runs once at class load, so sessionVarFields holds all these rows before any submit is
	 * generated; the order of the calls is the order of the collection.
	 */
	static
	{
		addSessionField("ani", "Calling number", "session.connection.remote.uri");
		addSessionField("dnis", "Called number", "session.connection.local.uri");
		addSessionField("protocolname", "Protocol name", "session.connection.protocol.name");
		addSessionField("protocolversion", "Protocol version", "session.connection.protocol.version");
		addSessionField("uui", "User to user information", "session.connection.aai");
		addSessionField("aai", "Application to application information", "session.connection.aai");
		addSessionField("calltag", "Call tag", "session.connection.calltag");
		addSessionField("channel", "Channel", "session.connection.channel");
		addSessionField("sessionid", "Platform session id", "session.sessionid");
		addSessionField("sharedmode", "Shared UUI mode", "session.jaltatia.uui.mode");
		addSessionField("ucid", "Universal call id", "session.jaltatia.ucid");
		addSessionField("vpconverseondata", "Converse-on data", "session.jaltatia.converse_data");
		addSessionField("vpreporturl", "Report URL", "session.jaltatia.reporturl");
		addSessionField("vpcalledextension", "Called extension", "session.jaltatia.called_extension");
		addSessionField("vpcoveragereason", "Coverage reason", "session.jaltatia.coverage_reason");
		addSessionField("vpcoveragetype", "Coverage type", "session.jaltatia.coverage_type");
		addSessionField("vprdnis", "Redirected number", "session.connection.redirect[0].uri");
		addSessionField("conversefirst", "First converse-on value", "session.jaltatia.converse_first");
		addSessionField("conversesecond", "Second converse-on value", "session.jaltatia.converse_second");
		addSessionField("mediatype", "Media type", "session.jaltatia.mediatype");
		addSessionField("videoenabled", "Video enabled", "session.jaltatia.video.enabled");
	}

	private static void addSessionField(String field, String description, String expr)
	{
		// For example, "ani" with "session.connection.remote.uri" gives the posted name
		// session___ani and the expression getScriptItem('session.connection.remote.uri').
		String item = "getScriptItem('" + expr + "')";
		// Only the uui field has its own expression on the IR platform, getUUIName(); every other
		// field uses the same script expression there as well.
		String ir = field.equals("uui") ? "getUUIName()" : item;
		// The same item string fills the desktop, VP, MPS and other expressions, so only the IR
		// column can differ.
		sessionVarFields.add(new SessionVarField("session___" + field, description, item, item, ir, item, item));
	}

	private String next;
	/**
	 * Names are kept in insertion order and may repeat; getSubmitList returns this list itself, so
	 * what callers add to it is seen here.
	 */
	private ArrayList<String> submitList = new ArrayList<String>();
	private boolean post;
	private String encodingType;
	/**
	 * Default counter name, used until setSubmitName replaces it.
	 */
	private String submitName = "avayadonotsave";

	public Submit(String next)
	{
		this.next = next;
	}

	public String getNext()
	{
		return next;
	}

	public void addToSubmitList(String name)
	{
		submitList.add(name);
	}

	public Collection<String> getSubmitList()
	{
		return submitList;
	}

	public boolean isPost()
	{
		return post;
	}

	public void setPost(boolean post)
	{
		this.post = post;
	}

	public String getEncodingType()
	{
		return encodingType;
	}

	public void setEncodingType(String encodingType)
	{
		this.encodingType = encodingType;
	}

	/**
	 * @return the name the no-input and no-match counters of a catch handler are posted under
	 */
	public String getSubmitName()
	{
		return submitName;
	}

	public void setSubmitName(String submitName)
	{
		this.submitName = submitName;
	}

	public void generate(IOutputGenerator generator)
	{
		// The generator receives the submit and its name list together at begin and closes it at
		// end, with nothing written in between.
		generator.submitBegin(this, submitList);
		generator.submitEnd(this);
	}
}
