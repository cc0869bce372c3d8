package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A grammar named by the generated code: the grammar's name, its weight and the application
 * language to load it in (empty or null for the session's current language).
 */
public class GrammarInfo
{
	private String name;
	private String weight;
	private String language;

	public GrammarInfo(String name, String weight)
	{
		this(name, weight, null);
	}

	public GrammarInfo(String name, String weight, String language)
	{
		this.name = name;
		this.weight = weight;
		this.language = language;
	}

	public String getName()
	{
		return name;
	}

	public String getWeight()
	{
		return weight;
	}

	public String getLanguage()
	{
		return language;
	}

	/**
	 * Loads the grammar a GrammarInfo names, with its weight, or a grammar given by its plain name;
	 * a grammar object is taken as it is.
	 */
	public static IRuntimeGrammar load(Object info, SCESession session)
	{
		// A grammar object is returned as is, with the session's language and any weight ignored.
		if (info instanceof IRuntimeGrammar)
			return (IRuntimeGrammar) info;
		// Any other info must be a String grammar name, or the cast fails. A plain name carries no
		// weight.
		GrammarInfo gi = info instanceof GrammarInfo ? (GrammarInfo) info : new GrammarInfo((String) info, null);
		// A null or empty language falls back to the session's current language.
		String language = gi.language == null || gi.language.length() == 0 ? session.getCurrentLanguage() : gi.language;
		IRuntimeGrammar grammar = GrammarFinder.load(gi.name, language);
		// The weight is applied only to Grammar instances. For any other grammar type it is
		// dropped.
		if (gi.weight != null && grammar instanceof Grammar)
			((Grammar) grammar).setWeight(gi.weight);
		return grammar;
	}
}
