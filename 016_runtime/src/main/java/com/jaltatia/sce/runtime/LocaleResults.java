package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the warnings a locale formatter reports while it formats a value.
 */
public class LocaleResults
{
    private List<String> messages = new ArrayList<String>();

    /**
     * Returns the list itself, so formatters add their warnings straight into it.
     */
    public List<String> getMessages()
    {
        return messages;
    }
}
