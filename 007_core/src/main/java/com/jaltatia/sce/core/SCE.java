/*
 * Holds shared string constants, arrays and lookup tables used across the code: file extensions
 * grouped by media kind, project-relative folder and file paths, XML tag names for the language
 * file, platform and container choice lists, conditional and boolean operator tokens, and
 * predefined variable field names. Some values are built from others when the class loads, such as
 * the WEB-INF subpaths and the default icon paths. Two static blocks fill the reserved language
 * name set and the paired DTMF display maps. These collections are filled once, during class
 * initialization, before any caller can read them.
 */
package com.jaltatia.sce.core;

import com.jaltatia.sce.runtimecommon.PlatformSettings.DTMFMode;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The SCE class provides a centralized location to store any constants that are
 * used throughout the SCE code.
 */
public class SCE {

    /**
     * A single folder name with no slash in it, so it names one folder level rather than a path.
     */
    public static final String         PROMPTCACHEDIR        = "cache";
    /**
     * Extensions here have no leading dot, so a check against a file name must add the dot or
     * compare only the part after the last dot; for example "class" matches "Foo.class".
     */
    public static final String         CLASSEXT              = "class";

    public static final String         XMLEXT                = "xml";

    // Resource Types
    public static final String         AUDIOTYPE             = "audio";
    public static final String         VIDEOTYPE             = "video";
    public static final String         IMAGETYPE             = "image";
    /**
     * TEXTTYPE is also added, lowercased, to INVALID_LANGUAGE_NAMES by the static block below, so
     * changing it also changes which language name is refused.
     */
    public static final String         TEXTTYPE              = "text";

    /**
     * These are folder names for operation files; the matching extensions, "dbop" and "wsop", are
     * declared further down.
     */
    public static final String         DATABASEOP_DIR        = "dboperations";

    public static final String         WEBSERVICEOP_DIR      = "wsoperations";

    /**
     * META_INF_DIR and WEB_INF_DIR are added lowercased to INVALID_LANGUAGE_NAMES, so a language
     * cannot be named "meta-inf" or "web-inf".
     */
    public final static String         META_INF_DIR          = "META-INF";

    public final static String         WEB_INF_DIR           = "WEB-INF";

    public static final String         SCRIPTEXT             = "js";

    // Resources Directories
    public static final String         DTMFAUDIO_DIR         = "data/dtmf";

    /**
     * Built with new String(), so equals() finds it equal to "" but it is a separate object from
     * the literal; compare it with equals() or isEmpty(), never ==. TomcatPropertyChangeListener
     * passes it as the file name when it asks for a destination path.
     */
    public static final String         EMPTY_STRING          = new String();
    /**
     * A shared zero-length array; it has no elements to change, so handing the same instance to
     * many callers is harmless.
     */
    public static final String         EMPTY_STRING_ARRAY[]  = new String[0];
    public static final String         PRODUCT_NAME          = "Orchestration Designer";

    // Location for SCE prebuilt modules.
    public static final String         SAGE_FEATURE_DIR      = "DialogDesigner";
    /**
     * Equals SAGE_FEATURE_DIR followed by "/modules", but it is written out as a literal, so
     * renaming SAGE_FEATURE_DIR would not move this path.
     */
    public static final String         MODULEDIR             = "DialogDesigner/modules";

    // Prebuilt application files
    public static final String         APPLICATIONAPPFILE    = "application.xml";

    // user library folders
    public static final String         USER_CODE             = "beans";

    /**
     * ICONDIR and WORKDIR are both reserved language names, and ICONDIR is also the first part of
     * the default icon paths below.
     */
    public static final String         ICONDIR               = "icons";		
    public static final String         WORKDIR               = "work";
    // WebJet resources
    public static final String         WEBAPPDIR             = "WEB-INF";
    /**
     * Built when the class loads from WEBAPPDIR, giving "WEB-INF/web.xml"; the three paths below
     * follow the same pattern and give "WEB-INF/src", "WEB-INF/classes" and "WEB-INF/lib". They
     * always use forward slashes, whatever the host system.
     */
    public static final String         WEBAPPFILE            = WEBAPPDIR
                                                                  + "/web.xml";
    public static final String         SOURCEDIR             = WEBAPPDIR
                                                                  + "/src";
    public final static String         CLASSESDIR            = WEBAPPDIR
                                                                  + "/classes";
    public static final String         LIBDIR                = WEBAPPDIR
                                                                  + "/lib";

    /**
     * Joined, these two name the per-project JDT preference file,
     * ".settings/org.eclipse.jdt.core.prefs", where Eclipse keeps a project's Java compiler
     * settings.
     */
    public static final String         PROJECT_SETTINGS      = ".settings";
    public static final String         PROJECT_PREF          = "org.eclipse.jdt.core.prefs";

    public static final String         LOG4JPROPS_REV        = "3.0.17x2";

    public static final String         ZIP                   = "zip";

    // Web Archive file extension
    public static final String         WAREXT                = "war";

    /**
     * A name such as "std_hello" starts with this prefix; the check is a plain text prefix and is
     * case-sensitive.
     */
    public static final String         STDPHRASE_PREFIX      = "std_";

    // location for temporary files during export
    public static final String         EXPORT_TEMP_DIR       = "temp.folder";

    public static final String         MODULEEXT             = "module";

    /**
     * Phrases and phrase sets use separate extensions, and the folder names "phrases" and
     * "phrasesets" are both reserved language names.
     */
    public static final String         PHRASEEXT             = "phrase";
    public static final String         PHRASESETEXT          = "phraseset";

    public static final String         PROMPTEXT             = "prompt";
    public static final String         PROMPTAUDIOEXT        = "audioprompt";
    /**
     * Groups both prompt extensions, "prompt" and "audioprompt", so a single array check covers
     * both kinds; a new prompt extension must be added here as well as declared.
     */
    public static final String[]       PROMPT_EXTENSIONS     = {
            SCE.PROMPTEXT, SCE.PROMPTAUDIOEXT             };

    public static final String         MEDIAEXT              = "media";
    public static final String         MEDIATYPE             = "type";
    public static final String         MEDIATYPESTRING       = "typestring";

    public static final String         SMILEXT               = "smil";
    public static final String         EMAILEXT              = "eml";
    public static final String         HTMLEXT               = "html";

    public static final String         TEXTSETEXT            = "textset";
    /**
     * MEDIATYPESTRING, EMAILTYPESTRING and SMSTYPESTRING all hold "typestring", so they are equal
     * in value even though each is declared for a different resource kind.
     */
    public static final String         EMAILTYPESTRING       = "typestring";

    public static final String         SMSEXT                = "sms";
    public static final String         SMSTYPESTRING         = "typestring";

    public static final String         DB_NAMESPACE          = "dd.ds";

    public static final String         VARIABLESEXT          = "variables";
    /**
     * The same text, "flow", is the folder part of PROJECT_VARIABLES and is also a reserved
     * language name.
     */
    public static final String         FLOWEXT               = "flow";
    
    public static final String         JAVAEXT               = "java";

    //
    // content type extensions
    //

    // Audio
    public static final String         WAVEEXT               = "wav";
    public static final String         AUDIOEXT              = "au";
    public static final String         ULAWEXT               = "ulaw";

    /**
     * Each entry takes the value of the constant it names when the class loads, so the array is
     * "wav", "au", "ulaw", in that order.
     */
    public static final String[]       AUDIO_FILE_EXTENSIONS = new String[] {
            SCE.WAVEEXT, SCE.AUDIOEXT, SCE.ULAWEXT                         };

    // Image
    public static final String         JPGEXT                = "jpg";
    public static final String         PNGEXT                = "png";
    public static final String         BMPEXT                = "bmp";
    public static final String         GIFEXT                = "gif";

    /**
     * Java array initializers allow the trailing comma after GIFEXT, and it adds no element, so
     * this array has four entries.
     */
    public static final String[]       IMAGE_FILE_EXTENSIONS = new String[] {
            SCE.JPGEXT, SCE.PNGEXT, SCE.BMPEXT, SCE.GIFEXT, };

    // Video
    public static final String         AVIEXT                = "avi";
    public static final String         MPGEXT                = "mpg";
    public static final String         MPEGEXT               = "mpeg";
    public static final String         WMVEXT                = "wmv";
    public static final String         THREEGPEXT            = "3gp";
    public static final String         THREEG2EXT            = "3g2";

    public static final String         SDPEXT                = "sdp";

    /**
     * Seven entries; SDPEXT is declared apart from the other video extensions but is included
     * here.
     */
    public static final String[]       VIDEO_FILE_EXTENSIONS = new String[] {
            SCE.AVIEXT, SCE.MPGEXT, SCE.MPEGEXT, SCE.WMVEXT, SCE.THREEGPEXT,
            SCE.THREEG2EXT, SCE.SDPEXT,                                    };

    // text
    public static final String         TEXTEXT               = "txt";

    /**
     * A one-element array holding "txt"; it differs from TEXTTYPE, "text", which is the reserved
     * name.
     */
    public static final String[]       TEXT_FILE_EXTENSIONS  = new String[] { SCE.TEXTEXT, };

    /**
     * PROJECT_LANGUAGES, "data/project.languages", ends in this extension.
     */
    public static final String         LANGUAGEFILEEXT       = "languages";

    // list invalid first node names that can not be used for language names
    public static HashSet<String>      INVALID_LANGUAGE_NAMES = new HashSet<String>();

    static {
        // Every entry is stored lowercased, so a lookup must lowercase the candidate first. For
        // example, "WEB-INF" is stored as "web-inf", and "Images" matches only once it is lowered
        // to "images". EXPORT_TEMP_DIR adds "temp.folder", dot included; the set ends up with
        // nineteen distinct names.
        INVALID_LANGUAGE_NAMES.add(EXPORT_TEMP_DIR.toLowerCase());
        INVALID_LANGUAGE_NAMES.add(WEB_INF_DIR.toLowerCase());
        INVALID_LANGUAGE_NAMES.add(META_INF_DIR.toLowerCase());
        INVALID_LANGUAGE_NAMES.add(ICONDIR.toLowerCase());
        INVALID_LANGUAGE_NAMES.add(WORKDIR.toLowerCase());
        INVALID_LANGUAGE_NAMES.add("log".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("temp".toLowerCase());
        // "data" and "flow" are the top folders of PROJECT_LANGUAGES, PROJECT_MODULE and
        // PROJECT_VARIABLES, so reserving them keeps a language folder from sharing a name with
        // those project folders.
        INVALID_LANGUAGE_NAMES.add("data".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("grammars".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("prompts".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("phrases".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("phrasesets".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("audio".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("video".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("scripts".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("images".toLowerCase());
        // Reads TEXTTYPE rather than a literal, so the reserved name is "text".
        INVALID_LANGUAGE_NAMES.add(SCE.TEXTTYPE.toLowerCase());
        INVALID_LANGUAGE_NAMES.add("media".toLowerCase());
        INVALID_LANGUAGE_NAMES.add("flow".toLowerCase());
    }

    //
    // Web Service and Database Operation file extensions
    //
    public static final String         WEBSERVICEOPEXT       = "wsop";
    public static final String         WEBSERVICEOPEXT2      = "wsop2";
    public static final String         DATABASEOPEXT         = "dbop";

    /**
     * Each of these two arrays holds a single extension.
     */
    public static final String[]       DATABASEOP_EXTENSIONS = new String[] { DATABASEOPEXT };

    public static final String[]       WEBSERVICEOP_EXTENSIONS = new String[] {
            WEBSERVICEOPEXT                                 };

    //
    // Location of Runtime Configuration files
    //

    public static final String         PROJECT_VARIABLES     = "flow/project.variables";

    /**
     * Relative to the project root and written with forward slashes; this file name ends in
     * LANGUAGEFILEEXT, and the PROJECT_MODULE file name ends in MODULEEXT.
     */
    public static final String         PROJECT_LANGUAGES     = "data/project.languages";

    public static final String         PROJECT_MODULE        = "data/project.module";

    // project module file name without its folder
    public static final String         PROJECT_MODULE_PLAIN  = "project.module";

    // XML Language file tag names
    public static final String         XMLLANUGAGES          = "languages";
    /**
     * These are element and attribute names in the language XML file; XML names are
     * case-sensitive, so they must match exactly. XMLLANUGAGES and XMLLANUGAGE differ only by the
     * final s.
     */
    public static final String         XMLLANUGAGE           = "language";
    public static final String         XMLVERSION            = "version";
    /**
     * The version is kept as the text "1.0", not as a number.
     */
    public static final String         XMLVERSION_01_00      = "1.0";
    public static final String         XMLVALUE              = "value";
    public static final String         XMLPROJECTLANGS       = "ProjectLanguages";
    public static final String         XML_LANG_NAME         = "name";
    public static final String         XML_LANG_ROOT         = "root";
    public static final String         XML_DESC              = "description";

    public static final String         DEFAULT_ENTRYPOINT    = "Start";

    /**
     * An Eclipse view ID; lookups by ID use this exact string.
     */
    public static final String         NAVIGATORVIEW         = "org.eclipse.ui.views.ResourceNavigator";

    // Initial project flow
    public static final String         INITIALFLOW           = "main";

    // Used for creating default call flow modules
    public static final String         DEFAULT_MODULE_ICON_SM = ICONDIR + '/'
                                                                    + "defaultmodulesm.gif";
    /**
     * Resolves to "icons/defaultmodulelg.gif". ICONDIR + '/' appends a char to a String, which
     * Java turns into text, so the slash becomes part of the path rather than being added as a
     * number. The two application icons are built the same way.
     */
    public static final String         DEFAULT_MODULE_ICON_LG = ICONDIR + '/'
                                                                    + "defaultmodulelg.gif";

    public static final String         DEFAULT_APPLICATION_ICON_SM = ICONDIR
                                                                           + '/'
                                                                           + "defaultapplicationsm.gif";
    public static final String         DEFAULT_APPLICATION_ICON_LG = ICONDIR
                                                                           + '/'
                                                                           + "defaultapplicationlg.gif";

    /**
     * DISPLAYVALUEFOR_DTMFMODE and DTMFMODE_FORDISPLAYVALUE are mirror maps filled by the block
     * below. A mode put in one must be put in the other with the same string; otherwise
     * HashMap.get returns null when converting that mode to its label or back.
     */
    public static HashMap<DTMFMode, String> DISPLAYVALUEFOR_DTMFMODE        = new HashMap<DTMFMode, String>();
    public static HashMap<String, DTMFMode> DTMFMODE_FORDISPLAYVALUE        = new HashMap<String, DTMFMode>();
    static {
        // Three modes are mapped. Their labels are the same strings that begin each paragraph of
        // HOVER_DTMF_MODE, so the help text and the maps match only while both are edited
        // together.
        DISPLAYVALUEFOR_DTMFMODE.put(DTMFMode.NATIVE, "native");
        DISPLAYVALUEFOR_DTMFMODE.put(DTMFMode.LOCAL_SRGS_LITERALS,
                "local SRGS-Literals");
        DISPLAYVALUEFOR_DTMFMODE.put(DTMFMode.LOCAL_SRGS_SISR,
                "local SRGS-SISR");

        // Keys are case-sensitive: "native" is found, "Native" is not.
        DTMFMODE_FORDISPLAYVALUE.put("native", DTMFMode.NATIVE);
        DTMFMODE_FORDISPLAYVALUE.put("local SRGS-Literals",
                DTMFMode.LOCAL_SRGS_LITERALS);
        DTMFMODE_FORDISPLAYVALUE.put("local SRGS-SISR",
                DTMFMode.LOCAL_SRGS_SISR);
    }
    // Hover help text describing the DTMF mode choices
    public static String               HOVER_DTMF_MODE       = "native - generates the DTMF grammars in the ASR engine's Native format\n"
                                                                     + "     as specified in the Grammar Compatibility.  This also requires\n"
                                                                     + "     that on the Voice Portal platform you enable the application for \n"
                                                                     + "     remote DTMF processing (under advanced options).  The ASR engine\n"
                                                                     + "     will then handle DTMF grammar processing.  Voice Portal only.\n"
                                                                     + "\n"
                                                                     + "local SRGS-Literals - this is the default.  Grammars are generated in\n"
                                                                     + "     SRGS literal format and are expected to be processed by the\n"
                                                                     + "     Voice Browser.  Use for Desktop, IR and Voice Portal 4.1 and below.\n"
                                                                     + "\n"
                                                                     + "local SRGS-SISR - Grammars are generated in SRGS-SISR format\n"
                                                                     + "     and are expected to be processed by the Voice Browser.\n"
                                                                     + "     Use for Voice Portal 5.0 and greater.";

    /**
     * CONTAINER_TYPES below lists these three container names in this order.
     */
    public static final String         CONTAINER_TOMCAT      = "Apache Tomcat";
    public static final String         CONTAINER_WEBSPHERE   = "IBM WebSphere";
    public static final String         CONTAINER_WEBLOGIC    = "Oracle WebLogic";

    /**
     * Each channel has its own choice list: the speech list has six entries, the call control list
     * four, and the message, data and web lists the same three. They are separate arrays, so
     * editing one leaves the others unchanged.
     */
    public static final String         SPEECH_PLATFORM_TYPES[] = {
            "Voice Portal", "Experience Portal", "IR", "Desktop", "Other",
            "MPS"                                                  };

    public static final String         CALL_CONTROL_PLATFORM_TYPES[] = {
            "Voice Portal", "Experience Portal", "Desktop", "Other", };

    public static final String         MESSAGE_PLATFORM_TYPES[] = {
            "Experience Portal", "Desktop", "Other", };

    public static final String         DATA_PLATFORM_TYPES[] = {
            "Experience Portal", "Desktop", "Other", };

    public static final String         WEB_PLATFORM_TYPES[]  = {
            "Experience Portal", "Desktop", "Other", };

    public static final String         CONTAINER_TYPES[]     = { CONTAINER_TOMCAT,
            CONTAINER_WEBSPHERE, CONTAINER_WEBLOGIC    };

    /**
     * The two grammar cache choices, kept as literal text.
     */
    public static final String         GRAMMAR_CACHE_VALUES[] = {"none", "default" };

    public static final String		   PHRASE_TEXT			 = "phrasetext";

    public static final String		   BASE_TEXT			 = "basetext";

    public static final String		   TEXTSET_TEXT			 = "textsettext";

    // Conditional operator string values
    public static final String         OP_NONE                  = "";

    public static final String         OP_EQUAL_STR             = "Equal";
    public static final String         OP_NOT_EQUAL_STR         = "NotEqual";
    public static final String         OP_GREATER_THAN_STR      = "GreaterThan";
    public static final String         OP_LESS_THAN_STR         = "LessThan";
    public static final String         OP_EQUALS_IGNORE         = "EqualsIgnoreCase";
    public static final String         OP_NOT_EQUALS_IGNORE     = "NotEqualsIgnoreCase";
    public static final String         OP_EQUALS_INT            = "=";
    public static final String         OP_NOT_EQUALS_INT        = "!=";
    public static final String         OP_LESS_THAN_INT         = "<";
    public static final String         OP_LESS_THAN_EQUAL_INT   = "<="; // must
    // come
    // after
    // "<"
    public static final String         OP_GREATER_THAN_INT      = ">";
    public static final String         OP_GREATER_THAN_EQUAL_INT = ">="; // must
    // come
    // after
    // ">"
    public static final String         OP_HASMORE               = "HasMore";
    public static final String         OP_HASNOMORE             = "HasNoMore";
    public static final String         OP_HASPREV               = "HasPrevious";
    public static final String         OP_HASNOPREV             = "HasNoPrevious";
    public static final String         OP_ISEMPTY               = "IsEmpty";
    public static final String         OP_ISTRUE                = "IsTrue";
    public static final String         OP_ISFALSE               = "IsFalse";
    public static final String         OP_ISAFTER               = "IsAfter";
    public static final String         OP_ISBEFORE              = "IsBefore";
    public static final String         OP_ISDIGITS              = "IsDigits";
    public static final String         OP_NOTEMPTY              = "NotEmpty";
    public static final String         OP_ISNULL                = "IsNull";

    public static final String         OP_ISCOLLECTION          = "IsCollection";

    /**
     * Twenty-six entries, starting with OP_NONE, the empty string. The order differs from the
     * declaration order: OP_NOTEMPTY and OP_ISCOLLECTION follow OP_ISEMPTY, and OP_ISNULL comes
     * last. A newly declared operator is not in this list until it is added here.
     */
    public static final String         CONDITIONAL_OPERATORS[]  = new String[] {
            OP_NONE, OP_EQUAL_STR, OP_NOT_EQUAL_STR, OP_GREATER_THAN_STR,
            OP_LESS_THAN_STR, OP_EQUALS_IGNORE, OP_NOT_EQUALS_IGNORE,
            OP_EQUALS_INT, OP_NOT_EQUALS_INT, OP_LESS_THAN_INT,
            OP_LESS_THAN_EQUAL_INT, OP_GREATER_THAN_INT,
            OP_GREATER_THAN_EQUAL_INT, OP_HASMORE, OP_HASNOMORE, OP_HASPREV,
            OP_HASNOPREV, OP_ISEMPTY, OP_NOTEMPTY, OP_ISCOLLECTION, OP_ISTRUE,
            OP_ISFALSE, OP_ISAFTER, OP_ISBEFORE, OP_ISDIGITS, OP_ISNULL,    };

    // Boolean operator values
    public static final String         OP_AND                   = "AND";

    public static final String         OP_OR                    = "OR";

    public static final String         OP_NOT                   = "NOT";

    /**
     * All three are uppercase, so an equals() lookup finds "AND" but not "and".
     */
    public static final String         BOOLEAN_OPERATORS[]      = new String[] {
            OP_AND, OP_OR, OP_NOT,                          };

    // pre-defined variables fields
    public static final String         VAR_FIELDS_FIELD[]       = new String[] {
            "confidence", "utterance",
            "inputmode", "interpretation",
            "value", "noinputcount",
            "nomatchcount",                     };

    /**
     * Holds the same seven names in the same order as VAR_FIELDS_FIELD, but it is a separate
     * array, so changing one does not change the other.
     */
    public static final String         VAR_FIELDS_MENU[]        = new String[] {
            "confidence", "utterance",
            "inputmode", "interpretation",
            "value", "noinputcount",
            "nomatchcount",                     };

    /**
     * Four fields; unlike the field and menu lists, this one starts with "duration" and has no
     * "confidence" or counts.
     */
    public static final String         VAR_FIELDS_BRIDGE_XFER[] = new String[] {
            "duration", "utterance",
            "inputmode", "value",               };

    /**
     * Seven fields; "confidence", "utterance" and "value" also appear in the field list, while
     * "size", "termchar" and "maxtime" appear only here.
     */
    public static final String         VAR_FIELDS_RECORD[]      = new String[] {
            "duration", "size",
            "termchar", "maxtime",
            "confidence", "utterance",
            "value",                             };

    /**
     * Three names, each starting with "recording".
     */
    public static final String         VAR_FIELDS_RECORD_UTTERANCE[] = new String[] {
            "recording", "recordingsize",
            "recordingduration",                   };

    public static final String         VAR_FIELDS_COLLECT_MARK[] = new String[] {
            "markname", "marktime",         };

    /**
     * Seven call information names. VAR_FIELDS_ALL lists this array before
     * VAR_FIELDS_RECORD_UTTERANCE, even though it is declared after it.
     */
    public static final String         VAR_FIELDS_CTI_CALL_INFO[] = new String[] {
            "callid", "ani", "dnis",
            "stationextension", "state",
            "ucid", "uui",              };

    // array of all pre_defined fields array
    public static final String         VAR_FIELDS_ALL[][]       = new String[][] {
            VAR_FIELDS_FIELD, VAR_FIELDS_MENU, VAR_FIELDS_BRIDGE_XFER,
            VAR_FIELDS_RECORD, VAR_FIELDS_CTI_CALL_INFO,
            VAR_FIELDS_RECORD_UTTERANCE,                    VAR_FIELDS_COLLECT_MARK, };

    // size of the largest UDP packet arriving at either node via datagram
    // socket
    public static final int            MAX_DATAGRAM_SIZE     = 8192;

    // fields for last exception element
    public static final String         FIELDS_LAST_EXCEPTION[] = new String[] { "type", "message", "stacktrace",
            "errorcode", "object",                          };

    // ECMAScript built-in object names
    public static final String OTHER_ECMASCRIPT[] = new String[] {
            "Number", "String", "Math", "Array", "Boolean", "Date", "Object" };

    //
    // WebJet
    //
    public static final String		   WEB_JETPROJECT_NAME	 = "ODWebJet";
}
