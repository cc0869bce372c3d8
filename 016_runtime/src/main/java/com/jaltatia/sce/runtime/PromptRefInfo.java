package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A prompt named by the generated code: the prompt's name and the application language to play it
 * in (empty for the session's current language).
 */
public class PromptRefInfo
{
	private String name;
	private String language;

	public PromptRefInfo(String name, String language)
	{
		this.name = name;
		this.language = language;
	}

	public String getName()
	{
		return name;
	}

	public String getLanguage()
	{
		return language;
	}

	/**
	 * Loads the prompt a PromptRefInfo names, or a prompt given by its plain name (as hand-written
	 * code does), in the reference's language or else the session's current language.
	 */
	public static IRuntimePrompt load(Object ref, SCESession session)
	{
		// A plain String ref has no language of its own; anything other than PromptRefInfo or
		// String fails this cast.
		String name = ref instanceof PromptRefInfo ? ((PromptRefInfo) ref).name : (String) ref;
		String language = ref instanceof PromptRefInfo ? ((PromptRefInfo) ref).language : null;
		// Null and empty both mean the session's current language, read at load time rather than
		// when the reference was built.
		if (language == null || language.length() == 0)
			language = session.getCurrentLanguage();
		return PromptFinder.load(name, language, session);
	}
}
