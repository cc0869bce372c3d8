package com.jaltatia.sce.runtime.internal;

public class IconFinder extends ItemFinder
{
    public static final String TYPE = "ICON";

    public static IconFinder getIconFinder(String language)
    {
        // getFinder builds this class from the type name: "ICON" gives IconFinder.
        return (IconFinder) ItemFinder.getFinder(TYPE, language);
    }

    public IconFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * Icons are kept in the application's icons folder: "header.gif" gives "/icons/header.gif".
     */
    @Override
    public String resolveName(String simpleName)
    {
        return "/icons/" + simpleName;
    }
}
