/*
 * Builds prompt objects for an application language: load fetches the PROMPT finder for that
 * language, instantiates the class appLanguage.prompts.<name>, attaches the session and then has
 * the prompt build itself.
 */
package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtimecommon.SCESession;

public class PromptFinder extends ClassFinder
{
    public static final String TYPE = "PROMPT";

    private static PromptFinder getPromptFinder(String language)
    {
        return (PromptFinder) ItemFinder.getFinder(TYPE, language);
    }

    public static IRuntimePrompt load(String name, String language, SCESession session)
    {
        IRuntimePrompt prompt = null;

        // A null name returns null without touching the session.
        if (name != null)
        {
            try
            {
                prompt = (IRuntimePrompt) getPromptFinder(language).getInstance(name);
                // The session is attached first so buildPrompt runs with it already set.
                prompt.setSession(session);
                prompt.buildPrompt();
            }
            catch (Exception e)
            {
                // Errors go to the session's handler; if it returns instead of throwing, a null or
                // partly built prompt is returned.
                session.throwRTException("Error instantiating prompt", e);
            }
        }
        return prompt;
    }

    public PromptFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * Resolve the specified name to its fully-qualified Java class name.
     */
    @Override
    protected String resolveName(String simpleName)
    {
        StringBuilder className = new StringBuilder(100);
        className.append(appLanguage);
        className.append(".");
        className.append("prompts");
        className.append(".");
        className.append(simpleName);
        return className.toString();
    }
}
