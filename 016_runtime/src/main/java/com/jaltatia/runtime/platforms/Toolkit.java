package com.jaltatia.runtime.platforms;

import com.jaltatia.sce.runtime.ILanguage;
import com.jaltatia.sce.runtime.ILocaleFormatter;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Locale;

/**
 * Language helpers of the runtime: the session's current application language is a package that
 * holds the generated ASR_TTS_Language class; its localization names the locale bundle
 * (locale.&lt;xx_yy&gt;.FormatLocale) that formats values into phrases.
 */
public class Toolkit
{
    /**
     * The ASR_TTS_Language of the session's current language, or null when the session has no
     * language yet or the application does not hold that language.
     */
    private static ILanguage getLanguage(SCESession session)
    {
        String language = session.getCurrentLanguage();
        if (language == null)
            return null;

        try
        {
            // The language string is used as a package name, and the class needs a public
            // no-argument constructor. Any failure to find or create it gives null, not an error.
            return (ILanguage) Class.forName(language + ".ASR_TTS_Language").newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The localization of the current language, for example "en-us"; null when unknown.
     */
    public static String getCurrentLanguageLocalization(SCESession session)
    {
        ILanguage language = getLanguage(session);
        return language != null ? language.getLocalizationLanguage() : null;
    }

    /**
     * The text-to-speech language of the current language; null when unknown.
     */
    public static String getCurrentLanguageTTS(SCESession session)
    {
        ILanguage language = getLanguage(session);
        return language != null ? language.getTTSLanguage() : null;
    }

    /**
     * The formatter of the current localization ("en-us" uses locale.en_us.FormatLocale), or null
     * when that localization bundle is not installed.
     */
    public static ILocaleFormatter getFormatter(SCESession session)
    {
        String localization = getCurrentLanguageLocalization(session);
        if (localization == null)
            return null;

        // For example "en-US" becomes locale.en_us.FormatLocale. Locale.ROOT keeps the lowercasing
        // the same whatever the server's default locale is.
        String className = "locale." + localization.replace('-', '_').toLowerCase(Locale.ROOT) + ".FormatLocale";
        try
        {
            return (ILocaleFormatter) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
