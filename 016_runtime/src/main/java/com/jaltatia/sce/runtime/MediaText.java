package com.jaltatia.sce.runtime;

/**
 * The text of a SMIL text block.
 */
public class MediaText
{
    private String mediaText;

    /**
     * Stored as given. A null text is not rejected.
     */
    public MediaText(String mediaText)
    {
        this.mediaText = mediaText;
    }

    public String getMediaText()
    {
        return mediaText;
    }
}
