package com.jaltatia.sce.runtime;

/**
 * One text of a textset.
 */
public class TextsetText
{
    private String text;

    /**
     * The text is kept as given, null included.
     */
    public TextsetText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
