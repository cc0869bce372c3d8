package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Base of the generated sub-flow reference nodes: goes to the entry ("Begin") of the sub-flow,
 * keeping the nodes its exit points return to (see SubflowReturn).
 */
public abstract class Subflow extends AppServlet
{
	/** Session property: the stack of exit point maps of the sub-flows being run. */
	static final String EXIT_POINTS = "dd.subflow.exitpoints";

	/**
	 * Generated: the name of the sub-flow, the first part of its nodes' servlet names.
	 */
	protected abstract String getSubflowName();

	/**
	 * Generated: the servlet names of the sub-flow's exit nodes ("&lt;sub-flow&gt;-&lt;node&gt;")
	 * mapped to the nodes of this flow they return to.
	 */
	protected abstract Map<String, String> getExitPoints();

	@Override
	void handleRequest(SCESession mySession) throws IOException, ServletException
	{
		@SuppressWarnings("unchecked")
		LinkedList<Map<String, String>> stack = (LinkedList<Map<String, String>>) mySession.getProperty(EXIT_POINTS);
		// Created on first use and kept in the session, so nested sub-flow references share one
		// stack.
		if (stack == null)
		{
			stack = new LinkedList<Map<String, String>>();
			mySession.setProperty(EXIT_POINTS, stack);
		}
		// Pushed before forwarding so the matching SubflowReturn pops this map; nested references
		// push on top, last in first out.
		stack.push(getExitPoints());
		forward(mySession, getSubflowName() + "-Begin");
	}
}
