package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the finders that turn the name of an application item (prompt, grammar, phrase, ...)
 * into its class or resource name for one application language.
 */
public abstract class ItemFinder
{
    // One finder per type and language
    private static final ConcurrentHashMap<String, ItemFinder> finders = new ConcurrentHashMap<String, ItemFinder>();

    /** The application language (package and data folder name), for example "english". */
    protected String appLanguage;

    public ItemFinder(String appLanguage)
    {
        this.appLanguage = appLanguage;
    }

    /**
     * Returns the finder of the given type for the language. The type names the finder class in
     * this package: "PROMPT" is the PromptFinder, "PHRASESET" the PhrasesetFinder, and so on.
     */
    public static ItemFinder getFinder(String type, String language)
    {
        // One cache entry per type and language, for example "PROMPT|english".
        String key = type + "|" + language;
        ItemFinder finder = finders.get(key);
        if (finder == null)
        {
            // Only the first letter stays upper case: "PHRASESET" gives PhrasesetFinder, so a
            // class named PhraseSetFinder would never be found. An empty type throws here.
            String className = ItemFinder.class.getPackage().getName() + "." + type.charAt(0)
                + type.substring(1).toLowerCase(Locale.ROOT) + "Finder";
            try
            {
                // Every finder class needs a public constructor taking the language.
                finder = (ItemFinder) Class.forName(className).getConstructor(String.class).newInstance(language);
            }
            catch (Exception e)
            {
                throw new SCERuntimeException("No finder for item type " + type, e);
            }
            // Two threads may both build a finder; all callers get the one stored first.
            ItemFinder previous = finders.putIfAbsent(key, finder);
            if (previous != null)
                finder = previous;
        }
        return finder;
    }

    /**
     * Resolve the specified name to its fully-qualified name.
     */
    protected abstract String resolveName(String simpleName);
}
