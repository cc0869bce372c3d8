/*
 * Turns an e-mail's simple name into the class name <language>.emails.<name>; for example, english
 * and Welcome give english.emails.Welcome. load instantiates that class through the inherited
 * lookup and hands it the session.
 */
package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Email;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Finds the e-mail classes of the application: &lt;language&gt;.emails.&lt;name&gt;.
 */
public class EmailFinder extends ClassFinder {
	public static final String TYPE = "EMAIL";

	public static Email load(String name, String language, SCESession session)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// The cast throws ClassCastException when the named class is not an Email.
		Email email = (Email) new EmailFinder(language).getInstance(name);
		email.setSession(session);
		return email;
	}

	public EmailFinder(String appLanguage) {
		super(appLanguage);
	}

	@Override
	protected String resolveName(String simpleName) {
		return appLanguage + ".emails." + simpleName;
	}
}
