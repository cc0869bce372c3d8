/*
 * Locates grammars for an application language in two forms: load fetches the finder that
 * ItemFinder keeps for the GRAMMAR type and language and instantiates the class
 * appLanguage.grammars.<name>, while resolveResourceName gives the matching data path
 * /data/<appLanguage>/grammars/<name>. Any failure while instantiating is rethrown as an
 * SCERuntimeException.
 */
package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.IRuntimeGrammar;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

public class GrammarFinder extends ResourceFinder
{
    public static final String TYPE = "GRAMMAR";

    public static GrammarFinder getGrammarFinder(String language)
    {
        // The cast requires ItemFinder to return a GrammarFinder for this type; any other finder
        // class raises a ClassCastException.
        return (GrammarFinder) ItemFinder.getFinder(TYPE, language);
    }

    public static IRuntimeGrammar load(String name, String language)
    {
        IRuntimeGrammar grammar = null;
        // A null name yields null rather than an error, so callers must handle a missing grammar.
        if (name != null)
        {
            try
            {
                grammar = (IRuntimeGrammar) getGrammarFinder(language).getInstance(name);
            }
            catch (Exception e)
            {
                throw new SCERuntimeException("Error instantiating grammar", e);
            }
        }
        return grammar;
    }

    public GrammarFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * Resolve the specified name to its fully-qualified Java class name.
     */
    @Override
    protected String resolveName(String simpleName)
    {
        // For example, language en and name Main give the class name en.grammars.Main.
        StringBuilder className = new StringBuilder(100);
        className.append(appLanguage);
        className.append(".");
        className.append("grammars");
        className.append(".");
        className.append(simpleName);
        return className.toString();
    }

    /**
     * Converts the grammar name into its resource path.
     * 
     * @param simpleName
     *            the grammar name to convert
     */
    @Override
    public String resolveResourceName(String simpleName)
    {
        StringBuilder itemName = new StringBuilder(100);
        itemName.append("/data");
        itemName.append("/");
        itemName.append(appLanguage);
        itemName.append("/");
        itemName.append("grammars");
        itemName.append("/");
        itemName.append(simpleName);
        return itemName.toString();
    }
}
