package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Servlet JaltatiaReturnErrorThrow: throws the event posted as _event (with the message _message)
 * in the document it answers.
 */
public class ReturnErrorThrowServlet extends Form
{
	public Throw getThrow(SCESession mySession)
	{
		String event = mySession.getRequest().getParameter("_event");
		// A missing _event is a runtime error; a missing _message gives a null message.
		if (event == null)
		{
			mySession.throwRTException("No _event posted to " + getName());
		}
		return new Throw(event, 0, mySession.getRequest().getParameter("_message"), false);
	}
}
