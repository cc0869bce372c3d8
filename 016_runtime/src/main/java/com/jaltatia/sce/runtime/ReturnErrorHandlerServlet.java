package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;

/**
 * Servlet JaltatiaReturnErrorHandler, posted to by the return error of a module called locally:
 * throws the event the return error saved in the session, or else the one posted.
 */
public class ReturnErrorHandlerServlet extends ReturnErrorThrowServlet
{
	public Throw getThrow(SCESession mySession)
	{
		@SuppressWarnings("unchecked")
		ArrayList<Throw> items = (ArrayList<Throw>) mySession.getProperty("___sagereturnerrorsavethrowitem");
		if (items != null && !items.isEmpty())
		{
			// Saved throws act as a stack: the most recent one is removed and thrown, so each post
			// uses up one entry.
			return items.remove(items.size() - 1);
		}
		return super.getThrow(mySession);
	}
}
