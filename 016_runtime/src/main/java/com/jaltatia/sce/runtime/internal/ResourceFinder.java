package com.jaltatia.sce.runtime.internal;

/**
 * A class finder whose items also have a resource (file) under /data/&lt;language&gt;.
 */
public abstract class ResourceFinder extends ClassFinder
{
    public ResourceFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * Converts the item's file name into its resource path.
     */
    public abstract String resolveResourceName(String simpleName);
}
