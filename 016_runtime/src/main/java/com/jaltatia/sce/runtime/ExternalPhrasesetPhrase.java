package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
 * A phraseset phrase whose audio is kept outside the application: its URL is the URL base held
 * by a context parameter (web.xml) followed by the phrase's file name.
 */
public class ExternalPhrasesetPhrase extends Phrase
{
    private String contextParamName;

    public ExternalPhrasesetPhrase(String contextParamName)
    {
        this.contextParamName = contextParamName;
    }

    @Override
    public String getURL()
    {
        // The checks run in order, each with its own SCERuntimeException, so the message shows
        // which link is missing.
        if (contextParamName == null)
            throw new SCERuntimeException(
                "Context parameter name not set for phraseset external phrase URL base.");

        if (mySession == null)
            throw new SCERuntimeException("Invalid session");

        HttpServlet servlet = mySession.getServlet();
        if (servlet == null)
            throw new SCERuntimeException("Invalid servlet returned from session!");

        ServletContext context = servlet.getServletContext();
        if (context == null)
            throw new SCERuntimeException("Invalid servlet context returned from servlet!");

        // The parameter is read on every call.
        String urlBase = context.getInitParameter(contextParamName);
        // An empty base is rejected the same way as a missing one.
        if (urlBase == null || urlBase.length() == 0)
            throw new SCERuntimeException("No url base found for phraseset external phrase in the web.xml: "
                + contextParamName);

        // Plain concatenation, so the base must end with its own separator. For example "/audio/"
        // and "hello.wav" give "/audio/hello.wav".
        return urlBase + getFileName();
    }
}
