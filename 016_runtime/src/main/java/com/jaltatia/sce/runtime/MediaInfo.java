package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.MediaFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
 * Class MediaInfo - generic media element class for handling image, audio
 * and text elements
 *
 */
public class MediaInfo extends MediaElement {
    public static final int MEDIA_ELEMENT = 1;
    public static final int MEDIA_VARIABLE = 2;
    Media mediaObject = null;
    int mediaVar = MEDIA_ELEMENT;

    String mediaName = "";
    String region = "";
    double begin = 0.0, end = 0.0, duration = 0.0, repeatDuration = 0.0,
        repeatCount = 0.0, clipBegin = 0.0, clipEnd = 0.0;
    String fill = "";

    public MediaInfo(int mediaVar, String mediaName, String region, double begin,
                     double end, double duration, double repeatDuration,
                     double repeatCount, double clipBegin, double clipEnd,
                     String fill) {
        super(MEDIA, "");
        this.mediaVar = mediaVar;
        this.mediaName = mediaName;
        this.region = region;
        this.begin = begin;
        this.end = end;
        this.duration = duration;
        this.repeatDuration = repeatDuration;
        this.repeatCount = repeatCount;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
        this.fill = fill;
    }

    /**
     * Generate media element
     * @param generator
     */
    public void generate(IOutputGenerator generator) {
        generator.mediaBegin(this);
    }
    
    /**
     * Gets instance of the media 
     * @return media object
     */
    private Media getMediaObject()
    {
        // The cached media object is never assigned in this class, so unless mediaObject is set
        // elsewhere every call reloads the media through MediaFinder.
        if (mediaObject != null)
            return mediaObject;
        String mName = getMediaName();
        // For MEDIA_VARIABLE the stored name is a session variable name, and the media name is
        // that variable's current string value, read again on every call.
        if (mediaVar == MEDIA_VARIABLE) {
            IVariableField var =
                mySession.getVariableField(new VariableName(mName));
            mName = var.getStringValue();
        }
        try {
            return MediaFinder.load(mName, mySession.
                                           getCurrentLanguage());

        } catch (Exception e) {
            throw new SCERuntimeException("Error instantiating media:" +
                                          mName, e);
        }
    }
    
    /**
     * Gets the media URL, either from the context parameter URL base or
     * resolved through the media finder.
     * @return media URL
     */
    public String getMediaURL() {

        // Any mediaVar other than the two constants yields null, not an exception, so callers must
        // handle a null URL.
        if ((mediaVar != MediaInfo.MEDIA_ELEMENT) &&
            (mediaVar != MediaInfo.MEDIA_VARIABLE))
            return null;

        Media media = getMediaObject();

        String sMediaType = "";
        // Media type codes 1 to 4 map to the folder names used for resolving. Any other code
        // leaves the type empty and still goes on to resolve.
        switch (media.getMediaType()) {
        case 1:
            sMediaType = "audio";
            break;
        case 2:
            sMediaType = "video";
            break;
        case 3:
            sMediaType = "images";
            break;
        case 4:
            sMediaType = "text";
            break;
        }

        // A non-empty context parameter means the file is addressed relative to a URL base read
        // from web.xml, and MediaFinder resolution is skipped.
        if (media.getMediaContextParam() != null &&
            media.getMediaContextParam().length() > 0) {

            // The base and filename are joined as plain strings, so the base from web.xml must
            // carry its own trailing separator.
            return getURLBase(media.getMediaContextParam()) +
                media.getMediaFilename();
        } else {

            String name = "";

            try {
                name = MediaFinder.getMediaFinder(mySession.getCurrentLanguage()).
                    resolveResourceName(media.getMediaFilename(), sMediaType);

            } catch (Exception e) {
                throw new SCERuntimeException("Error resolving media file:" + media.getMediaFilename(), e);
            }
            
            URL url = mySession.getFileURL(name);
            return url.toString();
        }
    }

    /**
     * Gets URL set as the context parameter in web.xml
     *
     * @param contextURL a String value
     * @return a String value
     */
    private String getURLBase(String contextURL) {
        // Each missing link in the session, servlet and context chain is raised as an
        // SCERuntimeException instead of surfacing later as a NullPointerException.
        if (contextURL == null)
            throw new SCERuntimeException(
                "Context parameter name not set for phraseset external phrase URL base.");

        if (mySession == null)
            throw new SCERuntimeException("Invalid session");

        HttpServlet servlet = mySession.getServlet();
        if(servlet == null)
            throw new SCERuntimeException("Invalid servlet returned from session!");

        ServletContext context = servlet.getServletContext();
        if(context == null)
            throw new SCERuntimeException("Invalid servlet context returned from servlet!");

        String urlBase = context.getInitParameter(contextURL);

        // An empty init parameter is rejected as well as a missing one.
        if(urlBase == null || urlBase.length() == 0)
            throw new SCERuntimeException("No url base found for media in the web.xml");

        return (urlBase);
    }
    
    /**
     * Gets media type. 
     * @return media type
     */
    public int getMediaType() {
        Media media = getMediaObject();
        return media.getMediaType();
    }
    
    public String hookGetMediaURL(String srcURL) {
        Media media = getMediaObject();
        // The session is set on the media just before each hook call, because getMediaObject may
        // hand back a fresh instance.
        media.setSession(mySession);        
        return media.hookGetMediaURL(srcURL);
    }
    
    public int  hookGetMediaType(int mediaType, String srcURL) {
        Media media = getMediaObject();
        media.setSession(mySession);
        return media.hookGetMediaType(mediaType, srcURL);
    }

    /**
     * Gets media name.
     * @return media name
     */
    public String getMediaName() {
        return mediaName;
    }

    /**
     * Gets region attribute
     * @return region attribute
     */
    public String getRegion() {
        return region;
    }

    /**
     * Gets begin attribute
     * @return begin attribute
     */
    public double getBegin() {
        return begin;
    }

    /**
     * Gets end attribute
     * @return end attribute
     */
    public double getEnd() {
        return end;
    }

    /**
     * Gets duration attribute
     * @return duration attribute
     */
    public double getDuration() {
        return duration;
    }

    /**
     * Gets repeat duration attribute
     * @return repeat duration attribute
     */
    public double getRepeatDuration() {
        return repeatDuration;
    }

    /**
     * Gets repeat count attribute
     * @return repeat count attribute
     */
    public double getRepeatCount() {
        return repeatCount;
    }

    /**
     * Gets clip begin attribute
     * @return clip begin attribute
     */
    public double getClipBegin() {
        return clipBegin;
    }

    /**
     * Gets clip end attribute
     * @return clip end attribute
     */
    public double getClipEnd() {
        return clipEnd;
    }

    /**
     * Gets fill attribute
     * @return fill attribute
     */
    public String getFill() {
        return fill;
    }
}
