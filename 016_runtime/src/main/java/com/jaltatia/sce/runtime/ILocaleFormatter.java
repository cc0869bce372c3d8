package com.jaltatia.sce.runtime;

/**
 * Formatter of a localization bundle (locale.&lt;xx_yy&gt;.FormatLocale): turns a value into the
 * names of the phrases that speak it.
 */
public interface ILocaleFormatter
{
    /**
     * @param value the value to speak
     * @param formats the format; its last attribute names the format (for example "Nn")
     * @param messages receives the warnings met while formatting
     * @return the phrase names, or null when there is nothing to speak
     * @throws InputFormatException the value or format cannot be converted
     */
    public String[] formatTextToAudio(String value, Format formats, LocaleResults messages)
            throws InputFormatException;
}
