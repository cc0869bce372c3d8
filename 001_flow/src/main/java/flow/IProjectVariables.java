/*
 * Names, as string constants, the project variables that Start.initializeVariables creates in the
 * session and the fields of each complex one. Top-level constants give a variable's name. Each
 * FIELD constant is prefixed with its variable, so DATE_FIELD_AUDIO and TIME_FIELD_AUDIO hold the
 * same string audio yet belong to different variables. Start passes its own literals instead of
 * these constants, so a renamed variable or field has to be changed here and in Start together, or
 * a lookup through this interface would miss it.
 */
package flow;

/**
 * Provides name define constants for javascript and java names associated with
 * project variables
 * 
 */
public interface IProjectVariables {

    //
    // Top level property names
    //
    String DATE = "date";
    /**
     * Outout is the only simple variable in the list; juju binds its web-service output to this
     * name, so the spelling has to match there as well as in Start.
     */
    String OUTOUT = "Outout";
    /**
     * Complex variable with four fields, the REDIRECTINFO_FIELD constants below, in the same
     * alphabetical order Start uses to fill its field array.
     */
    String REDIRECTINFO = "redirectinfo";
    /**
     * Complex variable with forty fields; it is the one Start creates with true as the last
     * argument of createComplexVariable, unlike every other variable here.
     */
    String SESSION = "session";
    /**
     * Complex variable with five fields, errorcode, message, object, stacktrace and type, listed
     * under the DD_LAST_EXCEPTION_FIELD constants.
     */
    String DD_LAST_EXCEPTION = "ddLastException";
    /**
     * Complex variable with six fields; its audio field shares the string used by the date audio
     * field, so the prefix, not the value, tells them apart.
     */
    String TIME = "time";
    /**
     * Complex variable with two fields, id and value; Start creates it last of the seven.
     */
    String SHAREDUUI = "shareduui";

    //
    // Sub Property names
    //
    
    
    /**
     * audio
     */
    String DATE_FIELD_AUDIO = "audio";

    /**
     * dayofmonth
     */
    String DATE_FIELD_DAYOFMONTH = "dayofmonth";

    /**
     * dayofweek
     */
    String DATE_FIELD_DAYOFWEEK = "dayofweek";

    /**
     * dayofweeknum
     */
    String DATE_FIELD_DAYOFWEEKNUM = "dayofweeknum";

    /**
     * dayofyear
     */
    String DATE_FIELD_DAYOFYEAR = "dayofyear";

    /**
     * month
     */
    String DATE_FIELD_MONTH = "month";

    /**
     * monthinyear
     */
    String DATE_FIELD_MONTHINYEAR = "monthinyear";

    /**
     * year
     */
    String DATE_FIELD_YEAR = "year";

    /**
     * presentationinfo
     */
    String REDIRECTINFO_FIELD_PRESENTATIONINFO = "presentationinfo";

    /**
     * reason
     */
    String REDIRECTINFO_FIELD_REASON = "reason";

    /**
     * screeninginfo
     */
    String REDIRECTINFO_FIELD_SCREENINGINFO = "screeninginfo";

    /**
     * uri
     */
    String REDIRECTINFO_FIELD_URI = "uri";

    /**
     * aai
     */
    String SESSION_FIELD_AAI = "aai";

    /**
     * ani
     */
    String SESSION_FIELD_ANI = "ani";

    /**
     * calltag
     */
    String SESSION_FIELD_CALLTAG = "calltag";

    /**
     * channel
     */
    String SESSION_FIELD_CHANNEL = "channel";

    /**
     * channeltype
     */
    String SESSION_FIELD_CHANNELTYPE = "channeltype";

    /**
     * conversefirst
     */
    String SESSION_FIELD_CONVERSEFIRST = "conversefirst";

    /**
     * conversesecond
     */
    String SESSION_FIELD_CONVERSESECOND = "conversesecond";

    /**
     * currentlanguage
     */
    String SESSION_FIELD_CURRENTLANGUAGE = "currentlanguage";

    /**
     * dnis
     */
    String SESSION_FIELD_DNIS = "dnis";

    /**
     * exitCustomerId
     */
    String SESSION_FIELD_EXIT_CUSTOMER_ID = "exitCustomerId";

    /**
     * exitInfo1
     */
    String SESSION_FIELD_EXIT_INFO_1 = "exitInfo1";

    /**
     * exitInfo2
     */
    String SESSION_FIELD_EXIT_INFO_2 = "exitInfo2";

    /**
     * exitParentId
     */
    String SESSION_FIELD_EXIT_PARENT_ID = "exitParentId";

    /**
     * exitPreferredPath
     */
    String SESSION_FIELD_EXIT_PREFERRED_PATH = "exitPreferredPath";

    /**
     * exitReason
     */
    String SESSION_FIELD_EXIT_REASON = "exitReason";

    /**
     * exitTopic
     */
    String SESSION_FIELD_EXIT_TOPIC = "exitTopic";

    /**
     * lasterror
     */
    String SESSION_FIELD_LASTERROR = "lasterror";

    /**
     * mediatype
     */
    String SESSION_FIELD_MEDIATYPE = "mediatype";

    /**
     * protocolname
     */
    String SESSION_FIELD_PROTOCOLNAME = "protocolname";

    /**
     * protocolversion
     */
    String SESSION_FIELD_PROTOCOLVERSION = "protocolversion";

    /**
     * sessionid
     */
    String SESSION_FIELD_SESSIONID = "sessionid";

    /**
     * sessionlabel
     */
    String SESSION_FIELD_SESSIONLABEL = "sessionlabel";

    /**
     * sharedmode
     */
    String SESSION_FIELD_SHAREDMODE = "sharedmode";

    /**
     * ucid
     */
    String SESSION_FIELD_UCID = "ucid";

    /**
     * uui
     */
    String SESSION_FIELD_UUI = "uui";

    /**
     * videobitrate
     */
    String SESSION_FIELD_VIDEOBITRATE = "videobitrate";

    /**
     * videocodec
     */
    String SESSION_FIELD_VIDEOCODEC = "videocodec";

    /**
     * videoenabled
     */
    String SESSION_FIELD_VIDEOENABLED = "videoenabled";

    /**
     * videofarfmtp
     */
    String SESSION_FIELD_VIDEOFARFMTP = "videofarfmtp";

    /**
     * videoformat
     */
    String SESSION_FIELD_VIDEOFORMAT = "videoformat";

    /**
     * videofps
     */
    String SESSION_FIELD_VIDEOFPS = "videofps";

    /**
     * videoheight
     */
    String SESSION_FIELD_VIDEOHEIGHT = "videoheight";

    /**
     * videonearfmtp
     */
    String SESSION_FIELD_VIDEONEARFMTP = "videonearfmtp";

    /**
     * videowidth
     */
    String SESSION_FIELD_VIDEOWIDTH = "videowidth";

    /**
     * vpcalledextension
     */
    String SESSION_FIELD_VPCALLEDEXTENSION = "vpcalledextension";

    /**
     * vpconverseondata
     */
    String SESSION_FIELD_VPCONVERSEONDATA = "vpconverseondata";

    /**
     * vpcoveragereason
     */
    String SESSION_FIELD_VPCOVERAGEREASON = "vpcoveragereason";

    /**
     * vpcoveragetype
     */
    String SESSION_FIELD_VPCOVERAGETYPE = "vpcoveragetype";

    /**
     * vprdnis
     */
    String SESSION_FIELD_VPRDNIS = "vprdnis";

    /**
     * vpreporturl
     */
    String SESSION_FIELD_VPREPORTURL = "vpreporturl";

    /**
     * errorcode
     */
    String DD_LAST_EXCEPTION_FIELD_ERRORCODE = "errorcode";

    /**
     * message
     */
    String DD_LAST_EXCEPTION_FIELD_MESSAGE = "message";

    /**
     * object
     */
    String DD_LAST_EXCEPTION_FIELD_OBJECT = "object";

    /**
     * stacktrace
     */
    String DD_LAST_EXCEPTION_FIELD_STACKTRACE = "stacktrace";

    /**
     * type
     */
    String DD_LAST_EXCEPTION_FIELD_TYPE = "type";

    /**
     * audio
     */
    String TIME_FIELD_AUDIO = "audio";

    /**
     * hour
     */
    String TIME_FIELD_HOUR = "hour";

    /**
     * millisecond
     */
    String TIME_FIELD_MILLISECOND = "millisecond";

    /**
     * minute
     */
    String TIME_FIELD_MINUTE = "minute";

    /**
     * second
     */
    String TIME_FIELD_SECOND = "second";

    /**
     * timezone
     */
    String TIME_FIELD_TIMEZONE = "timezone";

    /**
     * id
     */
    String SHAREDUUI_FIELD_ID = "id";

    /**
     * value
     */
    String SHAREDUUI_FIELD_VALUE = "value";

}
