/*
 * Holds the endSync and fill settings of one SMIL par element, both as plain strings passed in
 * unchanged.
 */
package com.jaltatia.sce.runtime;

/**
 * A SMIL &lt;par&gt; (children played in parallel).
 */
public class MediaPar
{
    private String endSync;
    private String fill;

    public MediaPar(String endSync, String fill)
    {
        this.endSync = endSync;
        this.fill = fill;
    }

    public String getEndSync()
    {
        return endSync;
    }

    public String getFill()
    {
        return fill;
    }
}
