/*
 * Turns an SMS's simple name into the class name <language>.sms.<name>; for example, english and
 * Reminder give english.sms.Reminder. load instantiates that class through the inherited lookup
 * and hands it the session.
 */
package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.SMS;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Finds the SMS classes of the application: &lt;language&gt;.sms.&lt;name&gt;.
 */
public class SMSFinder extends ClassFinder {
	public static final String TYPE = "SMS";

	public static SMS load(String name, String language, SCESession session)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// The cast throws ClassCastException when the named class is not an SMS.
		SMS sms = (SMS) new SMSFinder(language).getInstance(name);
		sms.setSession(session);
		return sms;
	}

	public SMSFinder(String appLanguage) {
		super(appLanguage);
	}

	@Override
	protected String resolveName(String simpleName) {
		return appLanguage + ".sms." + simpleName;
	}
}
