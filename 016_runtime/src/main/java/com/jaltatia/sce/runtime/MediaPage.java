/*
 * Holds the settings of one SMIL media page: the document type and namespace, a root layout of
 * background colour, width and height in one unit, and the regions laid out on it. Regions are
 * added one at a time after construction and kept in the order added.
 */
package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * A SMIL media page: document type, namespace, root layout and regions.
 */
public class MediaPage
{
    private String smilType;
    private String doctype;
    private String namespace;
    private String bkgnColor;
    private double width;
    private double height;
    private String unit;
    /**
     * Filled only through addRegion and not set by the constructor, so a new page starts with no
     * regions.
     */
    private List<MediaRegion> regions = new ArrayList<MediaRegion>();

    public MediaPage(String smilType, String doctype, String namespace, String bkgnColor,
                     double width, double height, String unit)
    {
        this.smilType = smilType;
        this.doctype = doctype;
        this.namespace = namespace;
        this.bkgnColor = bkgnColor;
        this.width = width;
        this.height = height;
        this.unit = unit;
    }

    public void addRegion(MediaRegion region)
    {
        // Appends without checking for a repeated region or for null.
        regions.add(region);
    }

    public List<MediaRegion> getRegions()
    {
        return regions;
    }

    public String getSMILType()
    {
        return smilType;
    }

    public String getDoctype()
    {
        return doctype;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getBkgnColor()
    {
        return bkgnColor;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    public String getUnit()
    {
        return unit;
    }
}
