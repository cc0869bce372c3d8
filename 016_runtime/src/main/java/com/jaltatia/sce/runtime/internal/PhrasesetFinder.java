package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Phraseset;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

public class PhrasesetFinder extends ResourceFinder
{
    public static final String TYPE = "PHRASESET";

    public static PhrasesetFinder getPhrasesetFinder(String language)
    {
        // "PHRASESET" resolves to this class through getFinder.
        return (PhrasesetFinder) ItemFinder.getFinder(TYPE, language);
    }

    /**
     * Loads the phraseset class of the given name; a null name gives null.
     */
    public static Phraseset load(String name, String language)
    {
        Phraseset phraseset = null;
        if (name != null)
        {
            try
            {
                // Any failure in finding or creating the class is rethrown with the phraseset
                // name.
                phraseset = (Phraseset) getPhrasesetFinder(language).getInstance(name);
            }
            catch (Exception e)
            {
                throw new SCERuntimeException("Error instantiating phraseset " + name, e);
            }
        }
        return phraseset;
    }

    public PhrasesetFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * For language "english" and name "std_en_us" this resolves to "english.phrasesets.std_en_us".
     */
    @Override
    protected String resolveName(String simpleName)
    {
        return appLanguage + ".phrasesets." + simpleName;
    }

    /**
     * The audio of phraseset phrases is kept with the phrases: "/data/english/phrases/one.wav".
     */
    @Override
    public String resolveResourceName(String simpleName)
    {
        return "/data/" + appLanguage + "/phrases/" + simpleName;
    }
}
