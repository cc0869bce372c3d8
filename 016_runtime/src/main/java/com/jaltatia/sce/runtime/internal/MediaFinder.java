package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Media;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

public class MediaFinder extends ResourceFinder
{
    public static final String TYPE = "MEDIA";

    public static MediaFinder getMediaFinder(String language)
    {
        // "MEDIA" resolves to this class through getFinder.
        return (MediaFinder) ItemFinder.getFinder(TYPE, language);
    }

    /**
     * Loads the media class of the given name; a null name gives null.
     */
    public static Media load(String name, String language)
    {
        Media media = null;
        if (name != null)
        {
            try
            {
                // Any failure in finding or creating the class is rethrown with the media name.
                media = (Media) getMediaFinder(language).getInstance(name);
            }
            catch (Exception e)
            {
                throw new SCERuntimeException("Error instantiating media " + name, e);
            }
        }
        return media;
    }

    public MediaFinder(String appLanguage)
    {
        super(appLanguage);
    }

    /**
     * For language "english" and name "Logo" this resolves to "english.media.Logo".
     */
    @Override
    protected String resolveName(String simpleName)
    {
        return appLanguage + ".media." + simpleName;
    }

    /**
     * For language "english" and "logo.gif" this gives "/data/english/media/logo.gif".
     */
    @Override
    public String resolveResourceName(String simpleName)
    {
        return "/data/" + appLanguage + "/media/" + simpleName;
    }

    /**
     * The file in the folder of its media type: for "images" this gives
     * "/data/english/media/images/logo.gif"; an empty type gives the media folder itself.
     */
    public String resolveResourceName(String simpleName, String mediaType)
    {
        // A null type and an empty type both give the plain media folder.
        if (mediaType == null || mediaType.length() == 0)
            return resolveResourceName(simpleName);
        return "/data/" + appLanguage + "/media/" + mediaType + "/" + simpleName;
    }
}
