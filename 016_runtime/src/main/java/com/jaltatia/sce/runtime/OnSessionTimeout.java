package com.jaltatia.sce.runtime;

/**
 * The handler of the "onsessiontimeout" event: like OnDisconnect, goes to the given node, posting
 * the form's values when submit is set.
 */
public class OnSessionTimeout extends OnDisconnect
{
	public static final String SESSION_TIMEOUT_EVENT = "onsessiontimeout";

	public OnSessionTimeout(String next, boolean submit)
	{
		super(next, submit);
		// Replaces the disconnect event type set by the parent constructor.
		setType(SESSION_TIMEOUT_EVENT);
	}
}
