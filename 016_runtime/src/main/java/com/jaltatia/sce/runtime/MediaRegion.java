/*
 * Holds the layout of one SMIL region and hands itself to the output generator. Positions and
 * sizes are kept as numbers, with their unit names stored separately, so a position needs its unit
 * string to be written out. The constructor stores every value as given, without range checks.
 */
package com.jaltatia.sce.runtime;

/**
 * A SMIL layout region: position and size (top/bottom/left/right in unit_tblr, width/height in
 * unit_hw), fit, background and text font settings.
 */
public class MediaRegion
{
    private String name;
    /**
     * Top, bottom, left and right all share unit_tblr, while width and height share unit_hw, so
     * positions and sizes may be in different units.
     */
    private double top, bottom, left, right, width, height;
    private String unit_tblr, unit_hw;
    private String bkgnColor, fit, showBkgn;
    private int zIndex;
    private String fontFamily, fontSize, fontColor, fontBkgnColor;

    /**
     * Parameters come in groups rather than in field order: the four positions, then their unit,
     * then width, height and their unit. Swapping two doubles here still compiles.
     */
    public MediaRegion(String name, double top, double bottom, double left, double right,
                       String unit_tblr, double width, double height, String unit_hw,
                       String bkgnColor, String fit, String showBkgn, int zIndex,
                       String fontFamily, String fontSize, String fontColor, String fontBkgnColor)
    {
        this.name = name;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.unit_tblr = unit_tblr;
        this.width = width;
        this.height = height;
        this.unit_hw = unit_hw;
        this.bkgnColor = bkgnColor;
        this.fit = fit;
        this.showBkgn = showBkgn;
        this.zIndex = zIndex;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.fontBkgnColor = fontBkgnColor;
    }

    /**
     * Makes one call, mediaRegionBegin, with this object; the region writes nothing itself.
     */
    public void generate(IOutputGenerator generator)
    {
        generator.mediaRegionBegin(this);
    }

    public String getName()
    {
        return name;
    }

    public double getTop()
    {
        return top;
    }

    public double getBottom()
    {
        return bottom;
    }

    public double getLeft()
    {
        return left;
    }

    public double getRight()
    {
        return right;
    }

    public String getUnit_tblr()
    {
        return unit_tblr;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    public String getUnit_hw()
    {
        return unit_hw;
    }

    public String getBkgnColor()
    {
        return bkgnColor;
    }

    public String getFit()
    {
        return fit;
    }

    public String getShowBkgn()
    {
        return showBkgn;
    }

    public int getzIndex()
    {
        return zIndex;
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
}
