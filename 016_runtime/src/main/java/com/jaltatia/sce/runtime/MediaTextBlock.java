/*
 * Holds the timing and text style of one SMIL smilText block, all stored as the constructor
 * receives them, with no generation of its own. The region is held by name as a string, not as a
 * MediaRegion object.
 */
package com.jaltatia.sce.runtime;

/**
 * A SMIL &lt;smilText&gt; block: region, timing and text style.
 */
public class MediaTextBlock
{
    private String region;
    /**
     * Timing values are plain doubles with no unit kept beside them and no checks, so a begin
     * after end or a negative count is stored as is.
     */
    private double begin, end, duration, repeatDuration, repeatCount, clipBegin, clipEnd;
    /**
     * Font and text mode settings are strings passed through without parsing.
     */
    private String fontFamily, fontSize, fontColor, fontBkgnColor, textMode, textWritingMode;

    /**
     * Seven doubles follow the region in a fixed order: begin, end, duration, repeatDuration,
     * repeatCount, clipBegin, clipEnd. A call with these in the wrong order still compiles.
     */
    public MediaTextBlock(String region, double begin, double end, double duration,
                          double repeatDuration, double repeatCount, double clipBegin, double clipEnd,
                          String fontFamily, String fontSize, String fontColor, String fontBkgnColor,
                          String textMode, String textWritingMode)
    {
        this.region = region;
        this.begin = begin;
        this.end = end;
        this.duration = duration;
        this.repeatDuration = repeatDuration;
        this.repeatCount = repeatCount;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.fontBkgnColor = fontBkgnColor;
        this.textMode = textMode;
        this.textWritingMode = textWritingMode;
    }

    public String getRegion()
    {
        return region;
    }

    public double getBegin()
    {
        return begin;
    }

    public double getEnd()
    {
        return end;
    }

    public double getDuration()
    {
        return duration;
    }

    public double getRepeatDuration()
    {
        return repeatDuration;
    }

    public double getRepeatCount()
    {
        return repeatCount;
    }

    public double getClipBegin()
    {
        return clipBegin;
    }

    public double getClipEnd()
    {
        return clipEnd;
    }

    public String getFontFamily()
    {
        return fontFamily;
    }

    public String getFontSize()
    {
        return fontSize;
    }

    public String getFontColor()
    {
        return fontColor;
    }

    public String getFontBkgnColor()
    {
        return fontBkgnColor;
    }

    public String getTextMode()
    {
        return textMode;
    }

    public String getTextWritingMode()
    {
        return textWritingMode;
    }
}
