package com.jaltatia.sce.runtime;

/**
 * Implemented by the generated &lt;language&gt;.ASR_TTS_Language class of each application language.
 */
public interface ILanguage
{
    /**
     * The language to use for recognition, for example "en-us".
     */
    public String getASRLanguage();

    /**
     * The language to use for text to speech.
     */
    public String getTTSLanguage();

    /**
     * The localization (locale bundle) of the language, for example "en-us".
     */
    public String getLocalizationLanguage();
}
