package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A media resource of the application (generated as &lt;language&gt;.media.&lt;Name&gt;): its
 * type (1 audio, 2 video, 3 image, 4 text), its file name and, for media kept outside the
 * application, the context parameter that holds the URL base. Subclasses may override the hooks
 * to change the URL or type at run time.
 */
public abstract class Media
{
    /**
     * Null until setSession is called. Subclass hooks should not rely on it earlier.
     */
    protected SCESession mySession;

    private int mediaType;
    private String mediaFilename;
    private String mediaContextParam;

    protected Media(int mediaType, String mediaFilename, String mediaContextParam)
    {
        this.mediaType = mediaType;
        this.mediaFilename = mediaFilename;
        this.mediaContextParam = mediaContextParam;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public String getMediaFilename()
    {
        return mediaFilename;
    }

    public String getMediaContextParam()
    {
        return mediaContextParam;
    }

    public void setSession(SCESession session)
    {
        this.mySession = session;
    }

    /**
     * The default returns the URL unchanged. Override it to point at another location at run time.
     */
    public String hookGetMediaURL(String srcURL)
    {
        return srcURL;
    }

    /**
     * The default keeps the type given (1 to 4, as listed above).
     */
    public int hookGetMediaType(int mediaType, String srcURL)
    {
        return mediaType;
    }
}
