package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.List;

/**
 * An SMS of the application: its message, made of text and the values of session variables. Each
 * SMS is a subclass (found by internal.SMSFinder as &lt;language&gt;.sms.&lt;name&gt;) whose
 * constructor adds the parts in order.
 */
public abstract class SMS {

	/**
	 * Parts use the same { String, Boolean } layout as Email, because Email.build reads them.
	 */
	private final List<Object[]> messageParts = new ArrayList<Object[]>();
	/**
	 * The message stays empty until updateSMS is called.
	 */
	private String smsMessage = "";
	protected SCESession mySession;

	protected void addText(String text) {
		messageParts.add(new Object[] { text, Boolean.FALSE });
	}

	protected void addVariable(String varName) {
		messageParts.add(new Object[] { varName, Boolean.TRUE });
	}

	public void setSession(SCESession session) {
		mySession = session;
	}

	/**
	 * Builds the message from the current values of its variables.
	 */
	public void updateSMS(SCESession session) {
		// The message is rebuilt on each call, and a missing variable becomes an empty string.
		smsMessage = Email.build(messageParts, session);
	}

	public String getSMSMessage() {
		return smsMessage;
	}
}
