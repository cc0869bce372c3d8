package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Base of the generated sub-flow exit nodes: returns to the node of the calling flow that the
 * sub-flow reference maps this exit to.
 */
public abstract class SubflowReturn extends AppServlet
{
	@Override
	void handleRequest(SCESession mySession) throws IOException, ServletException
	{
		@SuppressWarnings("unchecked")
		LinkedList<Map<String, String>> stack = (LinkedList<Map<String, String>>) mySession.getProperty(Subflow.EXIT_POINTS);
		// The innermost map is popped even when it has no entry for this exit; no stack, an empty
		// stack or an unmapped exit is a runtime error.
		String next = stack == null || stack.isEmpty() ? null : stack.pop().get(getServletName());
		if (next == null)
			mySession.throwRTException("No return point for sub-flow exit " + getServletName());
		forward(mySession, next);
	}
}
