package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Textset;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

/**
 * Textsets are classes only, with no resource file under /data.
 */
public class TextsetFinder extends ClassFinder
{
    public static final String TYPE = "TEXTSET";

    public static TextsetFinder getTextsetFinder(String language)
    {
        return (TextsetFinder) ItemFinder.getFinder(TYPE, language);
    }

    /**
     * Loads the textset class of the given name; a null name gives null.
     */
    public static Textset load(String name, String language)
    {
        Textset textset = null;
        if (name != null)
        {
            try
            {
                // Any failure in finding or creating the class is rethrown with the textset name.
                textset = (Textset) getTextsetFinder(language).getInstance(name);
            }
            catch (Exception e)
            {
                throw new SCERuntimeException("Error instantiating textset " + name, e);
            }
        }
        return textset;
    }

    public TextsetFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * For language "english" and name "Labels" this resolves to "english.textsets.Labels".
     */
    @Override
    protected String resolveName(String simpleName)
    {
        return appLanguage + ".textsets." + simpleName;
    }
}
