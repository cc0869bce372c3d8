package com.jaltatia.sce.runtime;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The formatting attributes of a prompt element, in the order they were added: "format" for
 * variable text ("filename", "fileurl", "digits", "text"), the locale format for variable audio
 * (the last attribute, for example "Nn"), or the attributes of an SSML tag.
 */
public class Format
{
    /**
     * One name/value attribute of a format.
     */
    public static class FormatAttribute
    {
        private String name;
        private String value;

        public FormatAttribute(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return name;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * Insertion order is kept, and iterator and getFormatAttributes follow it. The last attribute
     * is the locale format for variable audio.
     */
    private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

    public Format()
    {
    }

    public Format(String name, String value)
    {
        add(name, value);
    }

    /**
     * Adds an attribute; a name added again keeps its first position and takes the new value.
     */
    public Format add(String name, String value)
    {
        // A null name or value is stored like any other.
        attributes.put(name, value);
        return this;
    }

    /**
     * The value of the named attribute, or null.
     */
    public String get(String name)
    {
        return attributes.get(name);
    }

    /**
     * Iterates over the attribute names.
     */
    public Iterator<String> iterator()
    {
        // A live view of the names: calling remove on this iterator removes the attribute.
        return attributes.keySet().iterator();
    }

    public FormatAttribute[] getFormatAttributes()
    {
        // The array is a snapshot, so later add calls do not change it.
        FormatAttribute[] result = new FormatAttribute[attributes.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            result[i++] = new FormatAttribute(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
