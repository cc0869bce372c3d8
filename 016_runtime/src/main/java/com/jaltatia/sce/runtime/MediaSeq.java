package com.jaltatia.sce.runtime;

/**
 * A SMIL &lt;seq&gt; (children played in sequence).
 */
public class MediaSeq
{
    private String fill;

    /**
     * fill is stored as given, with no check.
     */
    public MediaSeq(String fill)
    {
        this.fill = fill;
    }

    public String getFill()
    {
        return fill;
    }
}
