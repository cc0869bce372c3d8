package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets the error message the next web form shows under the given error name; the message is plain
 * text or a localized text ("textset:label"). An empty message clears the error last set.
 */
public class SetWebError extends AssignmentOperation
{
    /** Session property holding the web errors, error name to message, in the order set. */
    public static final String WEB_ERRORS = "___sagewebErrors";

    String errorName;
    String message;
    boolean localized;

    public SetWebError(String errorName, String message, boolean localized)
    {
        this.errorName = errorName;
        this.message = message;
        this.localized = localized;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        SCESession session = (SCESession) mySession;
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, String> errors = (LinkedHashMap<String, String>) session.getProperty(WEB_ERRORS);
        // Made on first use and kept as a session property, so errors add up across operations
        // until removed.
        if (errors == null)
        {
            errors = new LinkedHashMap<String, String>();
            session.setProperty(WEB_ERRORS, errors);
        }
        // An empty message removes the most recently set entry, whatever errorName is. With no
        // entries, nothing changes.
        if (message.length() == 0)
        {
            String last = null;
            for (Map.Entry<String, String> entry : errors.entrySet())
                last = entry.getKey();
            errors.remove(last);
            return;
        }
        // Removed before put, so that an error set again moves to the end. A put alone would keep
        // its old place.
        errors.remove(errorName);
        errors.put(errorName, localized ? MenuChoiceInput.getDescriptionTextset(message, session) : message);
    }
}
