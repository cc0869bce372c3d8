package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Phrase;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

public class PhraseFinder extends ResourceFinder
{
    public static final String TYPE = "PHRASE";

    public static PhraseFinder getPhraseFinder(String language)
    {
        // "PHRASE" resolves to this class through getFinder.
        return (PhraseFinder) ItemFinder.getFinder(TYPE, language);
    }

    /**
     * Loads the phrase class of the given name; a null name gives null.
     */
    public static Phrase load(String name, String language)
    {
        Phrase phrase = null;
        if (name != null)
        {
            try
            {
                // Any failure in finding or creating the class is rethrown with the phrase name.
                phrase = (Phrase) getPhraseFinder(language).getInstance(name);
            }
            catch (Exception e)
            {
                throw new SCERuntimeException("Error instantiating phrase " + name, e);
            }
        }
        return phrase;
    }

    public PhraseFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * For language "english" and name "Hello" this resolves to "english.phrases.Hello".
     */
    @Override
    protected String resolveName(String simpleName)
    {
        return appLanguage + ".phrases." + simpleName;
    }

    /**
     * For language "english" and file "Hello.wav" this gives "/data/english/phrases/Hello.wav".
     */
    @Override
    public String resolveResourceName(String simpleName)
    {
        return "/data/" + appLanguage + "/phrases/" + simpleName;
    }
}
