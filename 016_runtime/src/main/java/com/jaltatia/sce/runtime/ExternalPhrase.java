package com.jaltatia.sce.runtime;

/**
 * A phrase played from a URL given at run time (a phrase variable of type audio URL).
 */
public class ExternalPhrase extends Phrase
{
    private String url;

    public ExternalPhrase(String url)
    {
        // The URL is stored as given. Null or empty is not checked here.
        this.url = url;
    }

    /**
     * The URL as given, not resolved through a finder.
     */
    @Override
    public String getURL()
    {
        return url;
    }
}
