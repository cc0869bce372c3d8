/*
 * Holds the constants shared across the runtime: request and session variable names, property
 * keys, directory and file names, field lists, plus three lookup maps and two sets that static
 * blocks fill once when the class is initialized. The static final Strings and primitives set from
 * literals are compile-time constants, so the compiler copies their text into every class that
 * reads them, and a change needs those classes recompiled; the arrays, the null constants, the
 * sets and the maps are read at run time instead. The two static blocks run in text order during
 * initialization, so the sets and maps are full before other classes can read them. Related names
 * form groups: a VAR_ name for a structure, FIELD_ names for its members, and an array listing the
 * members.
 */
package com.jaltatia.sce.runtimecommon;

import java.util.HashSet;
import java.util.TreeMap;

/**
 * Every member is static, so the class is used through its name; it declares no constructor, so
 * Java supplies a public no-argument one, and an instance holds no state of its own.
 */
public class SCERT {

	/**
	 * The three product-name strings and the abbreviation are independent literals, so changing
	 * one leaves the others as they are, and readers keep the old text until they are recompiled.
	 */
	public static final String PRODUCT_NAME_LONG_FULL = "Jaltatia Orchestration Designer";
	public static final String PRODUCT_NAME_LONG = "Aura Orchestration Designer";
	public static final String PRODUCT_NAME_SHORT = "Orchestration Designer";
	public static final String PRODUCT_NAME_ABBREVIATION = "AAOD";
	
	/**
	 * Each of these names must match exactly, letter case included, where the value is written and
	 * where it is read, because the constant is the only link between the two sides.
	 */
	public static final String TRACE_REQUEST_PARAMETER = "__VPapptracelevel";
	/**
	 * The names from here down to SAGE_MESSAGE_BASIC_AUTH_CREDENTIALS all start with three
	 * underscores, while TRACE_REQUEST_PARAMETER above has two, and INITIAL_LANGUAGE and
	 * DEBUG_INFO are dotted names, so a startsWith test for the three-underscore prefix finds only
	 * this group.
	 */
	public static final String SAGE_LIFECYCLE_HIDDEN = "___sagertlifecycle";
	public static final String SAGE_VXMLCONTRIB_HIDDEN = "___sagertVXMLContrib";
    public static final String SAGE_CALL_HIDDEN = "___sagecall";	
    public static final String SAGE_ROOTTRACE_HIDDEN = "___sageroottraced";
    public static final String SAGE_ISHTMLMODE_HIDDEN = "___sageishtmlmode";
    public static final String SAGE_EVENTINFO_HIDDEN = "___sageeventinfo";
	/**
	 * The RETURNERROR names are a save-throw-item name plus two event/message pairs, one for the
	 * hit case and one for the throw-servlet case; code that writes one half of a pair and reads
	 * the other must use the matching EVENT or MESSAGE suffix.
	 */
	public static final String SAGE_RETURNERROR_SAVE_THROWITEM_HIDDEN = "___sagereturnerrorsavethrowitem";
	public static final String SAGE_RETURNERROR_HIT_HIDDEN_EVENT = "___sagereturnerrorhitevent";
	public static final String SAGE_RETURNERROR_HIT_HIDDEN_MESSAGE = "___sagereturnerrorhitmessage";
	public static final String SAGE_RETURNERROR_THROWITEM_FOR_THROW_SERVLET_HIDDEN_EVENT = "___sagereturnerrorthrowitemforthrowservletevent";
	public static final String SAGE_RETURNERROR_THROWITEM_FOR_THROW_SERVLET_HIDDEN_MESSAGE = "___sagereturnerrorthrowitemforthrowservletmessage";
	public static final String SAGE_REDIRECT_NO_XML = "___sageredirectnoxml";
	public static final String SAGE_RETURN_FROM_LOCAL = "___sagerretrunfromlocal";
	public static final String SAGE_ENTRYPOINTMAP_HIDDEN = "___sageentrypointmap";
	public static final String SAGE_SKIPUTTERANCE_BC_HIDDEN = "___sageskiputteranceforbreadcrumbs";
	public static final String SAGE_RECORDUTTERANCE_NAME_HIDDEN = "___sagerecordutterancenameinfo";
	public static final String SAGE_NMNI_NAME_HIDDEN = "___sagenomatchnoinputnameinfo";
	public static final String SAGE_HTTP_SESSION = "___sagehttpsession";
	public static final String SAGE_NOVXMLTRACE = "___sagenovxmltrace";
	public static final String INITIAL_LANGUAGE = "sage.startlanguage";
	public static final String SAGE_MESSAGE_BASIC_AUTH_CREDENTIALS = "___sagemessagebasicauthcredentials";
	public static final String DEBUG_INFO = "com.jaltatia.sce.runtime.debuginfo";
	
	public static final int BUFFER_SIZE = 100;
	
	public static final String ACCEPT_EXACT = "exact";
	public static final String ACCEPT_APPROX = "approximate";

	public static final String BARGIN_SPEECH = "speech";
	public static final String BARGIN_HOTWORD = "hotword";

	/**
	 * All six event names are distinct compile-time constant strings, so a switch on an event name
	 * can use each of them as its own case label.
	 */
	public static final String EVENT_NOINPUT = "noinput";
	public static final String EVENT_NOMATCH = "nomatch";
	public static final String EVENT_CONNECTION = "connection";
	
	public static final String EVENT_HELP = "help";
	public static final String EVENT_ERROR = "error";
	public static final String EVENT_CANCEL = "cancel";
	
	public static final String PROMPT = "prompt";
	
	/**
	 * SRGS_TYPE is the standard media type for XML grammars under the W3C Speech Recognition
	 * Grammar Specification; SR_GOOGLE_TYPE is a separate, non-standard type string, so a grammar
	 * typed with one fails an equals test against the other.
	 */
	public static final String SRGS_TYPE = "application/srgs+xml";
	
	public static final String SR_GOOGLE_TYPE = "application/jaltatia-ep-csr"; 
	
	public static final String STYLE_RPC="rpc";
	public static final String STYLE_DOC="document";
	public static final String STYLE_WRAPPED="wrapped";
	
	public static final String USE_ENCODED="encoded";
	public static final String USE_LITERAL="literal";
	
	public static final String TEXT_NONE = "";
	/**
	 * DTMF_NONE, GRAMMAR_NONE and WEIGHT_NONE are null, which is not a constant expression, so
	 * unlike their neighbours they cannot serve as case labels. Compare against them with == or a
	 * null test, because calling equals on them throws NullPointerException.
	 */
	public static final String DTMF_NONE = null;
	public static final String GRAMMAR_NONE = null;
	public static final String WEIGHT_NONE = null;
	/**
	 * TIMEOUT_NONE is an int sentinel, so an int timeout uses -1 rather than null for "none";
	 * arithmetic on an unset timeout that skips this check works with -1.
	 */
	public static final int TIMEOUT_NONE = -1;

	// avayasrmodifier
	public static final int ALWAYS_ACTIVE = 0;

	// Project Maintenance
	public static final String PROJECT_LANGUAGES_FILE = "project.languages"; 
			
	// build properties
	public static final String DDSESSIONID = "___DDSESSIONID";

	public static final String TRACE_WRITER = "Dialog.Designer.TraceWriter";
	public static final String REPORT_WRITER = "Dialog.Designer.ReportWriter";
	
	/**
	 * The counter names start with a single underscore, unlike the three-underscore names near the
	 * top, so a prefix test written for one group does not match the other.
	 */
	public static final String NOINPUT_COUNTER = "_jaltatiaNoinputCounter";
	public static final String NOMATCH_COUNTER = "_jaltatiaNomatchCounter";
	
	// connection info
	public static final String IS_PREFERRED_PATH = "1";
	/**
	 * The preferred-path values are the strings "1" and "0", not ints, so a value read back must
	 * be compared with equals; Integer.parseInt turns them into 1 and 0.
	 */
	public static final String NOT_PREFERRED_PATH = "0";
	
	// runtime types
	public static final String RUNTIME_VXML_2_0 = "2.0";
	/**
	 * RUNTIME_VXML_2_1_IVVR starts with the same "2.1" as RUNTIME_VXML_2_1, so startsWith("2.1")
	 * is true for both and only equals tells them apart. These values have the same text as
	 * VXML20, VXML21 and VXML30 further down, so either set compares equal.
	 */
	public static final String RUNTIME_VXML_2_1 = "2.1";
	public static final String RUNTIME_VXML_2_1_IVVR = "2.1 + IVVR";
	public static final String RUNTIME_VXML_3_0 = "3.0";

	// Conversation property keys
	public static final String CONVERSATION_ID = "jaltatia.sce.od.appconversation.connector.conversation.id";
	/**
	 * The four conversation keys share one dotted prefix and differ only in the last segment (id,
	 * inprogress, committed, termination), so a lookup needs the full string.
	 */
	public static final String CONVERSATION_INPROGRESS = "jaltatia.sce.od.appconversation.connector.conversation.inprogress";
	public static final String CONVERSATION_COMMITTED = "jaltatia.sce.od.appconversation.connector.conversation.committed";
	public static final String CONVERSATION_TERMRMINATION = "jaltatia.sce.od.appconversation.connector.conversation.termination";

	// Header constants
	public static final String RUNTIME_AVB_2_1_4 = "2.1.4";
	/**
	 * compareTo orders version strings character by character, so "2.1.10" sorts before
	 * RUNTIME_AVB_2_1_4's "2.1.4" because '1' is less than '4'; a numeric check has to split the
	 * parts on the dots.
	 */
	public static final String RUNTIME_AVB_VERSION_HEADER = "avb-version";

	/**
	 * The replacement texts are ordinary strings, so masked output can be recognised only by
	 * comparing the whole text, and a real value with the same text would look masked.
	 */
	public static final String SKIP_VALUE = "*** value skipped due to privacy ***";
	public static final String SKIP_VXML = "*** VXML output skipped due to privacy ***";

	public static final String JALTATIA_ENCRYPTED_VALUE = "___JaltatiaEncrypted_";
	
	// Standard subdirectoies

	// Root Dirs
	public static final String CONNECTIVITYDIR = "connectivity";
	/**
	 * The root directory names are bare relative names with no separator; excludeDirs below refers
	 * to CONNECTIVITYDIR, TEMPDIR and LOGDIR, so renaming one of these also changes that list.
	 */
	public static final String LOGDIR = "log";
	public static final String TEMPDIR = "temp";
	public static final String DATADIR = "data";

	// data directory
	public static final String GRAMMARDIR = "grammars";
	public static final String LANGUAGEFORMATTERCLASS = "FormatLocale";
	public static final String LANGUAGEFILE = "ASR_TTS_Language";
	
	// text ,audio, video, scripts, images directory
	public static final String PROMPTDIR = "prompts";
	/**
	 * TXTEXT, like the grammar extensions below, has no leading dot, so joining it to a base file
	 * name needs the dot added.
	 */
	public static final String TXTEXT = "txt";
	public static final String PHRASEDIR = "phrases";
	public static final String PHRASESETDIR = "phrasesets";
	public static final String TEXTSETDIR = "textsets";
	public static final String AUDIODIR = "audio";
	public static final String VIDEODIR = "video";
	public static final String SCRIPTDIR = "scripts";
	public static final String IMAGESDIR = "images";
	public static final String TEXTDIR = "text";  // for text prompts
	public static final String MEDIADIR = "media"; // for messaging mode
	public static final String EMAILDIR = "email"; // for message email
	public static final String SMSDIR = "sms";
	public static final String FLOWDIR = "flow"; // for appflow filename

	// grammar caching
	public static final String GRAMMAR_CACHE = "grammar-caching";
	public static final String GRAMMAR_CACHE_NONE = "none";
	public static final String GRAMMAR_CACHE_DEFAULT = "default";

	
	// log directory
	public static final String LOG4JPROPS = "ddlog4j.properties";
	public static final String LOG4J2XML = "ddlog4j2.xml";	
	public static final String DDRTPROPS = "ddrt.properties";
	
	// temp directory
	public static final String CONV_DIR = "conversations";

	
	// Persistence
	public static final String CONTEXTSTORE_DIR = "contextstore_dir";
	public static final String STOREBASEPATH = "jaltatia.store.basepath";
	
	
	// Property file keys
	public static final String LOCALSOAPTRACE_PROP = "localsoaptrace";
	/**
	 * These property keys are all lower case, and a Properties or Map lookup is case-sensitive, so
	 * an entry written with different capitals is not found under them.
	 */
	public static final String LOCALDDTRACE_PROP = "localddtrace";
	public static final String LOCALAPPTRACE_PROP = "localapptrace";
	public static final String LOCALREPORTLOG_PROP = "localreportlog";
	public static final String FRAMEWORKREPORTING_PROP = "frameworkreporting";
	public static final String SKELETONREPORTING_PROP = "frameworkreporting";
	public static final String EXITDELAY_PROP = "exitdelay";
	public static final String USEOLDHOUR_PROP = "useoldhour";
	public static final String SHOWEXCEPTION_PROP = "showcaughtexceptions";
	
	// Parameters
	public static final String NO_ESCAPE_PROMPT_PROP = "noescapeprompt";

	public static final String AUTH_TYPE = "authType";
	public static final String AUTH_KEYSTORE_PATH = "keyStorePath";
	public static final String AUTH_KEYSTORE_PASS = "keyStorePassword";

	// Authentication
	public static final int AUTH_TYPE_PASSWORD = 1;
	/**
	 * The numeric types are 1, 2 and 3, and 1 | 2 equals 3, so the combined type is the bitwise OR
	 * of the other two. Each has a matching _STRING form, and AUTH_TYPE_DEFAULT has the same text
	 * as AUTH_TYPE_PASSWORD_STRING, so the two compare equal.
	 */
	public static final int AUTH_TYPE_CERTIFICATE = 2;
	public static final int AUTH_TYPE_PASSWORD_CERTIFICATE = 3;
	public static final String AUTH_TYPE_PASSWORD_STRING = "password";
	public static final String AUTH_TYPE_CERTIFICATE_STRING = "certificate";
	public static final String AUTH_TYPE_PASSWORD_CERTIFICATE_STRING = "password_certificate";
	public static final String AUTH_TYPE_DEFAULT = "password";

	public static final String AUTH_KEYSTORE_DIR = "authKeyStoreDirectory";
	public static final String AUTH_KEYSTORE_NAME = "authKeyStoreName";

    public static final String AUTH_APPLICATION_NAME = "authApplicationName";
	    
	// output properties
	public static final String SHOWVXML_PROP = "showvxml";
	/**
	 * The output keys form a VXML triple and an XML triple with parallel names;
	 * "vxmlrootinline".contains("xmlrootinline") is true, so only an exact equals test separates
	 * XMLROOTINLINE_PROP from VXMLROOTINLINE_PROP.
	 */
	public static final String SHOWVXMLROOT_PROP = "showvxmlroot";
	public static final String VXMLROOTINLINE_PROP = "vxmlrootinline";

	public static final String SHOWXML_PROP = "showxml";
	public static final String SHOWXMLROOT_PROP = "showxmlroot";
	public static final String XMLROOTINLINE_PROP = "xmlrootinline";	
    /**
     * The VP_ names use different prefixes: two underscores for the app name, date and
     * launch-server names, the word session followed by three underscores for VP_SESSION_ID, and
     * none for VP_PARAMETERS, so no single prefix test covers the group.
     */
    public static final String VP_APPNAME = "__VPappname";
    public static final String TIMESTAMP = "__VPVarAppDate";
	public static final String VP_SESSION_ID = "session___sessionid";
    public static final String VP_LAUNCH_SERVER = "__VPLaunchServer";
    public static final String VP_PARAMETERS = "vpparamscache";
	
	public static final String LOGNAME = "logname";
	public static final String LOGPWD = "logpassword";
	
	public static final String FORCE_VXML_DISPLAY_ON_SECURE = "forcevxmldisplayonsecure";
	public static final String OMIT_MODULE_PARAMS_IN_BREADCRUMB = "omitmoduleparaminbreadcrumb";
	
    //grammar extentions
	public static final String GRAMMAR_XML_EXT = "grxml";
	/**
	 * GRAMMAREXT "gram" is a prefix of the four other grammar extensions. An endsWith("." + ext)
	 * test on a file name tells them apart, because "a.gram-dyn" does not end with ".gram", but a
	 * startsWith test that tries "gram" first, as GRAMMAR_EXTENSIONS lists it, matches all five.
	 * GRAMMAR_XML_EXT is not in that array.
	 */
	public static final String GRAMMAREXT = "gram";
	public static final String GRAMMARBUILTINEXT = "gram-builtin";
	public static final String GRAMMARDYNEXT = "gram-dyn";
	public static final String GRAMMAREXTERNALEXT = "gram-extrn";
	public static final String GRAMMAREXTMESSAGEFLOW = "gramx";
	
	// Array for searching the extensions
	public static final String GRAMMAR_EXTENSIONS[]={GRAMMAREXT, GRAMMARBUILTINEXT, GRAMMARDYNEXT, GRAMMAREXTERNALEXT, GRAMMAREXTMESSAGEFLOW};

	// email and sms Recognition targets
	//Gen names represent the SR grammar names
	public static final String RECTARG_TO_DISPLAY = "to";
	/**
	 * Display names and generated tags share their text for to, from and subject, but the body
	 * targets differ, e.g. RECTARG_BODYTEXT_DISPLAY "body-text" against RECTARG_BODYTEXT_GEN
	 * "body/content/text", so converting between them needs a lookup.
	 */
	public static final String RECTARG_FROM_DISPLAY = "from";
	public static final String RECTARG_SUBJECT_DISPLAY = "subject";
	public static final String RECTARG_BODYTEXT_DISPLAY = "body-text";
	/**
	 * The SMS display array below holds three of these names and the email array all five; subject
	 * and body-original appear only in the email array.
	 */
	public static final String RECTARG_BODYORIGINAL_DISPLAY = "body-original";

	// general display for SMS go here
	public static final String [] RECOGNITION_TARGET_SETTINGS_SMS_DISPLAY = {
		RECTARG_TO_DISPLAY,RECTARG_FROM_DISPLAY, RECTARG_BODYTEXT_DISPLAY 
		};
	//general display for messages
	public static final String [] RECOGNITION_TARGET_SETTINGS_EMAIL_DISPLAY = {
		RECTARG_TO_DISPLAY, RECTARG_FROM_DISPLAY, RECTARG_SUBJECT_DISPLAY, RECTARG_BODYTEXT_DISPLAY, RECTARG_BODYORIGINAL_DISPLAY 
    	};

	//tags in generated grammar
	public static final String RECTARG_TO_GEN = "to";
	public static final String RECTARG_FROM_GEN = "from";
	public static final String RECTARG_SUBJECT_GEN = "subject";
	public static final String RECTARG_BODYTEXT_GEN = "body/content/text";
	public static final String RECTARG_BODYORIGINAL_GEN = "body/content/original";

	
	//Build time variables
	public static final String VAR_SESSION = "session";
	/**
	 * The FIELD_ names from here to FIELD_CHANNELTYPE feed the SESSION_FIELDS arrays; the speech
	 * array takes the most of them and the message and data arrays smaller sets.
	 */
	public static final String FIELD_ANI = "ani";
	public static final String FIELD_DNIS = "dnis";
	public static final String FIELD_PROTOCOLNAME = "protocolname";
	public static final String FIELD_PROTOCOLVERSION = "protocolversion";
	public static final String FIELD_UUI = "uui";
	public static final String FIELD_AAI = "aai";
	public static final String FIELD_CALLTAG = "calltag";
	public static final String FIELD_CHANNEL = "channel";
	public static final String FIELD_CURRENTLANGUAGE = "currentlanguage";
	public static final String FIELD_SESSIONID = "sessionid";
	public static final String FIELD_VPCONVERSEONDATA = "vpconverseondata";
	public static final String FIELD_SESSION_LABEL = "sessionlabel";
	public static final String FIELD_VPREPORTURL = "vpreporturl";
	public static final String FIELD_VPCALLEDEXT = "vpcalledextension";
	public static final String FIELD_VPCOVERAGEREASON = "vpcoveragereason";
	public static final String FIELD_VPCOVERAGETYPE = "vpcoveragetype";
	public static final String FIELD_VPRDNIS = "vprdnis";
	public static final String FIELD_LASTERROR = "lasterror";
	public static final String FIELD_SHAREDMODE = "sharedmode";


	//Media server settings
	public static final String FIELD_MEDIATYPE = "mediatype";
	public static final String FIELD_VIDEOENABLED = "videoenabled";
	public static final String FIELD_VIDEOCODEC = "videocodec";
	public static final String FIELD_VIDEOFORMAT = "videoformat";
	public static final String FIELD_VIDEOWIDTH = "videowidth";
	public static final String FIELD_VIDEOHEIGHT = "videoheight";
	public static final String FIELD_VIDEOFPS = "videofps";
	public static final String FIELD_VIDEOBITRATE = "videobitrate";
	public static final String FIELD_VIDEONEARFMTP = "videonearfmtp";
	public static final String FIELD_VIDEOFARFMTP = "videofarfmtp";

	public static final String FIELD_UCID = "ucid";
	//Conversation framework fields
	public static final String FIELD_CONVERSEFIRST = "conversefirst";
	/**
	 * The exit field values are camelCase ("exitReason", "exitCustomerId"), unlike the lower-case
	 * session fields around them, so they must be matched with that exact capitalisation.
	 */
	public static final String FIELD_CONVERSESECOND = "conversesecond";
	public static final String FIELD_EXITPARENTID = "exitParentId";
	public static final String FIELD_EXITTOPIC = "exitTopic";
	public static final String FIELD_EXITREASON = "exitReason";
	public static final String FIELD_EXITINFO1 = "exitInfo1";
	public static final String FIELD_EXITINFO2 = "exitInfo2";
	public static final String FIELD_EXITCUSTID = "exitCustomerId";
	public static final String FIELD_EXITPREFPATH = "exitPreferredPath";

	public static final String FIELD_CHANNELTYPE = "channeltype";
	
	/**
	 * These four names are in none of the three SESSION_FIELDS arrays, so code that walks those
	 * arrays never reaches them; the value of FIELD_REQUESTDELIVERYREPORT is
	 * "requestReportDelivery", with the words in a different order from the constant name.
	 */
	public static final String FIELD_PRIORITY = "priority";
	public static final String FIELD_IMPORTANCE = "importance";
	public static final String FIELD_PRIVACY = "privacy";
	public static final String FIELD_REQUESTDELIVERYREPORT = "requestReportDelivery";

	/**
	 * Every name in SESSION_FIELDS_MESSAGE is also here, and every name in SESSION_FIELDS_DATA is
	 * in SESSION_FIELDS_MESSAGE, so the three nest as data, message, speech. Only this array has
	 * FIELD_ANI, FIELD_DNIS, FIELD_SHAREDMODE and the media and video fields.
	 */
	public static final String SESSION_FIELDS_SPEECH[]={FIELD_ANI,FIELD_DNIS,FIELD_PROTOCOLNAME,FIELD_PROTOCOLVERSION,FIELD_UUI, FIELD_AAI, FIELD_CALLTAG, FIELD_CHANNEL,
														FIELD_CURRENTLANGUAGE, FIELD_SESSIONID, FIELD_VPCONVERSEONDATA, FIELD_SESSION_LABEL, 
														FIELD_VPREPORTURL, FIELD_VPCALLEDEXT, FIELD_VPCOVERAGEREASON, FIELD_VPCOVERAGETYPE, FIELD_VPRDNIS, FIELD_LASTERROR,
														FIELD_SHAREDMODE,FIELD_EXITREASON, FIELD_EXITINFO1, FIELD_EXITINFO2, FIELD_UCID, 
														FIELD_MEDIATYPE, FIELD_VIDEOENABLED, FIELD_VIDEOCODEC, FIELD_VIDEOFORMAT, FIELD_VIDEOWIDTH, FIELD_VIDEOHEIGHT, 
														FIELD_VIDEOFPS, FIELD_VIDEOBITRATE, FIELD_VIDEONEARFMTP, FIELD_VIDEOFARFMTP, FIELD_EXITCUSTID, FIELD_EXITCUSTID, 
														FIELD_EXITPREFPATH, FIELD_EXITTOPIC, FIELD_CONVERSEFIRST, FIELD_CONVERSESECOND, FIELD_CHANNELTYPE, FIELD_EXITPARENTID
														};
		
	
	
	/**
	 * SESSION_FIELDS_MESSAGE is SESSION_FIELDS_DATA plus FIELD_CURRENTLANGUAGE, FIELD_UCID and
	 * FIELD_CHANNELTYPE, thirteen names in all.
	 */
	public static final String SESSION_FIELDS_MESSAGE[]={FIELD_CURRENTLANGUAGE, FIELD_SESSIONID, FIELD_SESSION_LABEL, FIELD_LASTERROR,FIELD_EXITREASON, FIELD_EXITINFO1, FIELD_EXITINFO2, 
														 FIELD_UCID, FIELD_EXITCUSTID, FIELD_EXITPREFPATH, FIELD_EXITTOPIC, 
														 FIELD_EXITPARENTID, FIELD_CHANNELTYPE};

	/**
	 * Holds ten names; to keep the nesting described above, a field added here has to be added to
	 * the message and speech arrays as well.
	 */
	public static final String SESSION_FIELDS_DATA[]={FIELD_SESSIONID, FIELD_SESSION_LABEL, FIELD_LASTERROR, FIELD_EXITREASON, FIELD_EXITINFO1, FIELD_EXITINFO2, 
												 FIELD_EXITCUSTID, FIELD_EXITPREFPATH, FIELD_EXITTOPIC, FIELD_EXITPARENTID};

	/**
	 * VAR_REDIRECT, VAR_SHAREDUUI, VAR_DATE, VAR_TIME and VAR_MESSAGE_HEADERS each come with
	 * FIELD_ constants and an array listing them, while VAR_MESSAGE_ATTACHMENTS and
	 * VAR_LAST_EXCEPTION have no such array.
	 */
	public static final String VAR_REDIRECT="redirectinfo";
	
	public static final String FIELD_URI="uri";
	public static final String FIELD_PI="presentationinfo";
	public static final String FIELD_SI="screeninginfo";
	public static final String FIELD_REASON="reason";

	public static final String REDIRECT_FIELDS[]={FIELD_URI, FIELD_PI, FIELD_SI, FIELD_REASON};

	public static final String VAR_SHAREDUUI="shareduui";

	/**
	 * FIELD_ID and FIELD_VALUE have the same text as FIELD_VDUID and FIELD_HEADERVALUE, so a map
	 * keyed by field name alone would merge members of different structures; the structure name
	 * has to be part of the key.
	 */
	public static final String FIELD_ID="id";
	public static final String FIELD_VALUE="value";

	public static final String SHAREDUUI_FIELDS[]={FIELD_ID, FIELD_VALUE};

	public static final String SHARED_MODE="shared";
	public static final String SERVICEPROVIDER_MODE="serviceprovider";

	public static final String UCID_ID = "FA";
	public static final String APPLICATION_ID = "C8";
	public static final String COLLECTEDDIGITS_ID = "F8";
	
	public static final String VAR_SIP_CALLID ="_sipcallid";
	/**
	 * The two SIP call-id names differ only in having one or two leading underscores, so they are
	 * separate keys in any exact lookup, and "__sipcallid".startsWith("_sip") is false.
	 */
	public static final String VAR_SIP_CALLID_SPECIAL ="__sipcallid";

	/**
	 * Besides the three root directory constants, excludeDirs holds the literal "config", which
	 * matches CONFIGDIR only by its text, so renaming CONFIGDIR leaves this entry as it is. The
	 * final modifier fixes the array reference, not its elements.
	 */
	public static final String[] excludeDirs = {CONNECTIVITYDIR, "config", TEMPDIR, LOGDIR };

	public static final String VAR_DATE="date";
	
	/**
	 * FIELD_DATEAUDIO and FIELD_TIMEAUDIO are both "audio", so the date and time structures each
	 * have a member with that same name.
	 */
	public static final String FIELD_YEAR="year";
	public static final String FIELD_MONTH="month";
	public static final String FIELD_MONTHINYEAR ="monthinyear";
	public static final String FIELD_DAYOFMONTH="dayofmonth";
	public static final String FIELD_DAYOFWEEK="dayofweek";
	public static final String FIELD_DAYOFWEEKNUM="dayofweeknum";
	public static final String FIELD_DAYOFYEAR="dayofyear";
	public static final String FIELD_DATEAUDIO="audio";
	
	/**
	 * DATE_FIELDS has eight names and TIME_FIELDS six, both ending with the audio field;
	 * FIELD_MONTH and FIELD_MONTHINYEAR are separate entries, so a date structure carries both.
	 */
	public static final String DATE_FIELDS[]={FIELD_YEAR, FIELD_MONTH, FIELD_MONTHINYEAR, FIELD_DAYOFMONTH, 
											  FIELD_DAYOFWEEK,FIELD_DAYOFWEEKNUM,
											  FIELD_DAYOFYEAR,FIELD_DATEAUDIO};

	public static final String VAR_TIME="time";
	
	public static final String FIELD_HOUR="hour";
	public static final String FIELD_MINUTE="minute";
	public static final String FIELD_SECOND="second";
	public static final String FIELD_MILLISECOND="millisecond";
	public static final String FIELD_TIMEZONE="timezone";
	public static final String FIELD_TIMEAUDIO="audio";
	
	public static final String TIME_FIELDS[]={FIELD_HOUR, FIELD_MINUTE, FIELD_SECOND, FIELD_MILLISECOND, 
											  FIELD_TIMEZONE, FIELD_TIMEAUDIO};

	// Private
	// Used to pass message notification to entry point.
	public static final String MESSAGE_REQUEST_PARAMETER = "_jaltatiaMessage";
	
	public static final String VAR_MESSAGE="message";
    
	//Message header
	public static final String FIELD_MSGTO                     = "to";
    /**
     * FIELD_MSGTO, FIELD_MSGFROM and FIELD_SUBJECT have the same text as the to, from and subject
     * recognition-target names, so an exact string test cannot tell a message field from a target
     * of the same name.
     */
    public static final String FIELD_MSGFROM                   = "from";
    public static final String FIELD_SUBJECT                   = "subject";
    public static final String FIELD_CC				           = "cc";
    public static final String FIELD_BCC                       ="bcc";
    
    //Message body
    public static final String FIELD_BODYCONTENTTEXT          = "bodycontenttext";
    public static final String FIELD_BODYCONTENTORIGINAL      = "bodycontentoriginal";
	public static final String FIELD_BODYTYPE                 = "bodytype";
	
	/**
	 * FIELD_SENTTIME is in neither EMAIL_FIELDS nor SMS_FIELDS, so iterating those arrays never
	 * reaches it, while FIELD_ARRIVALTIME is in both.
	 */
	public static final String FIELD_SENTTIME                 = "senttime";
	public static final String FIELD_ARRIVALTIME              = "arrivaltime";
	
	public static final String FIELD_MESSAGETYPE              = "messagetype";
	public static final String FIELD_STATUS                   = "status";
	public static final String FIELD_MSGID                    = "msgid";
	public static final String FIELD_PROVIDERID               = "providerid";

	/**
	 * EMAIL_FIELDS has thirteen names; SMS_FIELDS below has nine, all of them also here, and lacks
	 * FIELD_CC, FIELD_BCC, FIELD_BODYCONTENTORIGINAL and FIELD_BODYTYPE.
	 */
	public static final String EMAIL_FIELDS[] = 
	{
	 FIELD_MSGTO,FIELD_MSGFROM,FIELD_SUBJECT,FIELD_CC,FIELD_BCC,FIELD_BODYCONTENTTEXT,FIELD_BODYCONTENTORIGINAL,FIELD_BODYTYPE,
     FIELD_ARRIVALTIME,FIELD_MESSAGETYPE,FIELD_MSGID,FIELD_PROVIDERID,FIELD_STATUS 
	};
	
	/**
	 * The message-type values are lower case, and MESSAGETYPE_DELIVERYSTATUS uses an underscore,
	 * so a type value must match one of these three strings exactly.
	 */
	public static final String MESSAGETYPE_NORMAL = "normal";
	public static final String MESSAGETYPE_NOTIFY = "notification";
	public static final String MESSAGETYPE_DELIVERYSTATUS = "delivery_status";
	
	public static final String SMS_FIELDS[]=
	{
	 FIELD_MSGTO,FIELD_MSGFROM,FIELD_SUBJECT,FIELD_BODYCONTENTTEXT,
     FIELD_ARRIVALTIME,FIELD_MESSAGETYPE,FIELD_STATUS,
     FIELD_MSGID,FIELD_PROVIDERID
	};
	
	public static final String VAR_MESSAGE_HEADERS="messageHeaders";

	public static final String FIELD_HEADERNAME  = "name";
	public static final String FIELD_HEADERVALUE = "value";
	
	public static final String MESSAGEHEADER_FIELDS[]=
	{
	 FIELD_HEADERNAME,FIELD_HEADERVALUE 
	};

	public static final String VAR_MESSAGE_ATTACHMENTS="messageAttachments";
	
	//platform list
	public static final String PLATFORM_OTHER = "Other";
	/**
	 * The PLATFORM_ values are display strings with capitals and spaces, unlike the lower-case
	 * QUERY_PLATFORM_ codes further down, so converting between the two needs an explicit mapping.
	 */
	public static final String PLATFORM_VP = "Voice Portal";
	public static final String PLATFORM_AAEP = "Experience Portal";
	public static final String PLATFORM_IR = "IR";
	public static final String PLATFORM_DESKTOP = "Desktop";
	public static final String PLATFORM_MPS = "MPS";
	
	/**
	 * PLATFORM_TYPES keeps IR, AAEP, DESKTOP, OTHER and MPS in that order, so any index into it
	 * depends on this order.
	 */
	public static final String [] PLATFORM_TYPES = {
		PLATFORM_IR, PLATFORM_AAEP, PLATFORM_DESKTOP, PLATFORM_OTHER, PLATFORM_MPS
		};
	
	/**
	 * Both sets are public and not final, and the static block below fills them; HashSet compares
	 * with String equals, so contains is case-sensitive, and iteration order is not defined.
	 */
	public static HashSet<String> PLATFORM_TYPES_REQUIRENATIVE = new HashSet<String>();
	public static HashSet<String> PLATFORM_TYPES_ALLOWNONNATIVE = new HashSet<String>();
	
	static 
	{
		// OTHER and MPS go into the require-native set and IR, VP, AAEP and DESKTOP into the
		// allow-non-native set. No name is in both, so for these six names exactly one contains
		// call is true, while for any other string, such as a lower-case "mps", both are false.
		PLATFORM_TYPES_REQUIRENATIVE.add(PLATFORM_OTHER);
		PLATFORM_TYPES_REQUIRENATIVE.add(PLATFORM_MPS);
		PLATFORM_TYPES_ALLOWNONNATIVE.add(PLATFORM_IR);
		PLATFORM_TYPES_ALLOWNONNATIVE.add(PLATFORM_VP);
     	PLATFORM_TYPES_ALLOWNONNATIVE.add(PLATFORM_AAEP);
		PLATFORM_TYPES_ALLOWNONNATIVE.add(PLATFORM_DESKTOP);
	}
	
	// runtime properties
	public static final String RUNTIME_ALLOW_SPEECH_HTML_MODE = "allow-html-mode";
	/**
	 * The runtime property keys are hyphenated with mixed case, such as "runtime-DTMF-Native", so
	 * they must be spelled exactly as written.
	 */
	public static final String RUNTIME_NATURE = "runtime-nature";
	public static final String RUNTIME_ASR = "runtime-ASR";
	public static final String RUNTIME_DTMFNATIVE = "runtime-DTMF-Native";
	public static final String RUNTIME_SSML = "runtime-SSML";
	public static final String RUNTIME_PLATFORM = "runtime-Platform";

	// Backward compatibility property
	public static final String RUNTIME_VXML = "runtime-VXML-Compatibility";
	// Disables TTS backup
	public static final String RUNTIME_DISABLE_TTS_BACKUP = "runtime-Disable-TTS-Backup";
	
	// deployment configuration constants
	public static final String RUNTIME_NATURE_SPEECH = "speech";
	/**
	 * The four RUNTIME_NATURE_ values are lower-case words; speech, message and data match the
	 * SESSION_FIELDS_ array names, while web has no session field array of that name.
	 */
	public static final String RUNTIME_NATURE_MESSAGE = "message";
	public static final String RUNTIME_NATURE_DATA = "data";
	public static final String RUNTIME_NATURE_WEB = "web";

	

    // Supported ASR Codes
    public static final String ASR_DISPLAY_IBM = "IBM";
	/**
	 * Each ASR_GEN_ name is defined as the display constant with the same suffix, so a generated
	 * name and its display name are the same text and can be used as the same map key.
	 */
	public static final String ASR_DISPLAY_SCANSOFT = "Nuance OSR";
	public static final String ASR_DISPLAY_QUANTUM="Nuance 9.0 (Quantum)";
	public static final String ASR_DISPLAY_NUANCE10="Nuance 10.0 and above";
    public static final String ASR_DISPLAY_SRGSLITERAL = "SRGS-Literals";
    public static final String ASR_DISPLAY_LOGUENDO = "Loquendo";
    public static final String ASR_DISPLAY_SRGSSISR = "SRGS-SISR";
    public static final String ASR_DISPLAY_DESKTOPMS = "Desktop Microsoft Speech SAPI";
    public static final String ASR_DISPLAY_GOOGLE = "Google Speech";
	public static final String ASR_DISPLAY_NUANCEMIX = "Nuance Mix";
	public static final String ASR_GEN_IBM = ASR_DISPLAY_IBM;
	public static final String ASR_GEN_SCANSOFT = ASR_DISPLAY_SCANSOFT;
    public static final String ASR_GEN_SRGSLITERAL = ASR_DISPLAY_SRGSLITERAL;
    public static final String ASR_GEN_SRGSSISR = ASR_DISPLAY_SRGSSISR;
    public static final String ASR_GEN_GOOGLE = ASR_DISPLAY_GOOGLE;	
	public static final String ASR_GOOGLE = ASR_DISPLAY_GOOGLE;
	public static final String ASR_NUANCEMIX = ASR_DISPLAY_NUANCEMIX;
	/**
	 * The file-extension values are short lower-case names used as values of ASR_FILE_TYPES_MAP;
	 * ASR_NUANCE_FILE further down is put into no map.
	 */
	public static final String ASR_IBM_FILE = "ibm";
	public static final String ASR_SCANSOFT_FILE = "nuance-osr";
	public static final String ASR_SRGS_FILE = "srgs";
    public static final String ASR_SRGSSISR_FILE = "srgssisr";
	public static final String ASR_GOOGLE_FILE = "goole";	

	public static final String EP_ASR_MULTIVENDOR_PROP_NAME = "com.jaltatia.asr.vendor";
	/**
	 * EP_ASR_MULTIVENDOR_NUANCE differs from ASR_DISPLAY_SCANSOFT only in letter case, and a
	 * TreeMap with natural ordering compares keys case-sensitively, so the vendor string is not a
	 * key of ASR_TYPES_MAP; ASR_EP_OD_TYPES_MAP turns it into a display name.
	 */
	public static final String EP_ASR_MULTIVENDOR_NUANCE = "nuance osr";
	public static final String EP_ASR_MULTIVENDOR_LOQUENDO = "loquendo";
	public static final String EP_ASR_MULTIVENDOR_GOOGLE = "googleasr";
	public static final String EP_ASR_MULTIVENDOR_DIALOGFLOW = "dialogflowasr";
	public static final String EP_ASR_MULTIVENDOR_NUANCEMIX = "nuancedlgaas";

	
	//mapping between property value and internal SR name
	public static TreeMap<String, String> ASR_TYPES_MAP = new TreeMap<String, String>();
	// mapping between SR internal name and text grammar file extension
	public static TreeMap<String, String> ASR_FILE_TYPES_MAP = new TreeMap<String, String>();
	// mapping between EP ASR vendor and display name
	public static TreeMap<String, String> ASR_EP_OD_TYPES_MAP = new TreeMap<String, String>();

	// initialize maps
	static 
	{
		  // ASR_TYPES_MAP gets ten entries. Six map a name to the same text (IBM, SCANSOFT,
		  // SRGSLITERAL, SRGSSISR, GOOGLE, NUANCEMIX); ASR_DISPLAY_QUANTUM goes to
		  // ASR_GEN_SCANSOFT, ASR_DISPLAY_NUANCE10 and ASR_DISPLAY_LOGUENDO go to
		  // ASR_DISPLAY_SRGSSISR, and ASR_DISPLAY_DESKTOPMS goes to ASR_GEN_SRGSLITERAL. A name
		  // that is not put here, such as ASR_NUANCE, makes get return null.
		  ASR_TYPES_MAP.put(ASR_DISPLAY_IBM,ASR_GEN_IBM);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_SCANSOFT,ASR_GEN_SCANSOFT);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_QUANTUM,ASR_GEN_SCANSOFT);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_NUANCE10, ASR_DISPLAY_SRGSSISR);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_SRGSLITERAL, ASR_GEN_SRGSLITERAL);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_LOGUENDO, ASR_DISPLAY_SRGSSISR);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_SRGSSISR, ASR_GEN_SRGSSISR);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_GOOGLE, ASR_GEN_GOOGLE);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_DESKTOPMS, ASR_GEN_SRGSLITERAL);
		  ASR_TYPES_MAP.put(ASR_DISPLAY_NUANCEMIX, ASR_NUANCEMIX);
		  
		  // ASR_FILE_TYPES_MAP gets five entries, keyed by the self-mapped names except
		  // ASR_DISPLAY_NUANCEMIX. Because values from ASR_TYPES_MAP are display-name text, the
		  // two maps chain: ASR_DISPLAY_NUANCE10 gives ASR_DISPLAY_SRGSSISR, which gives
		  // ASR_SRGSSISR_FILE, while ASR_DISPLAY_NUANCEMIX gives itself and then null here.
		  ASR_FILE_TYPES_MAP.put(ASR_DISPLAY_IBM,ASR_IBM_FILE);
		  ASR_FILE_TYPES_MAP.put(ASR_DISPLAY_SCANSOFT,ASR_SCANSOFT_FILE);
		  ASR_FILE_TYPES_MAP.put(ASR_DISPLAY_SRGSLITERAL, ASR_SRGS_FILE);
		  ASR_FILE_TYPES_MAP.put(ASR_DISPLAY_SRGSSISR, ASR_SRGSSISR_FILE);
		  ASR_FILE_TYPES_MAP.put(ASR_DISPLAY_GOOGLE, ASR_GOOGLE_FILE);		  

		  // The keys are the lower-case vendor strings read from the com.jaltatia.asr.vendor
		  // property, and they must match exactly. Both the Google and the Dialogflow vendor
		  // resolve to the same display name, "Google Speech".
		  ASR_EP_OD_TYPES_MAP.put(EP_ASR_MULTIVENDOR_NUANCE, ASR_DISPLAY_NUANCE10);
		  // Traced through all three maps, EP_ASR_MULTIVENDOR_LOQUENDO gives ASR_DISPLAY_LOGUENDO,
		  // ASR_TYPES_MAP turns that into ASR_DISPLAY_SRGSSISR, and ASR_FILE_TYPES_MAP gives
		  // ASR_SRGSSISR_FILE; EP_ASR_MULTIVENDOR_NUANCEMIX ends at null in the file map.
		  ASR_EP_OD_TYPES_MAP.put(EP_ASR_MULTIVENDOR_LOQUENDO, ASR_DISPLAY_LOGUENDO);
		  ASR_EP_OD_TYPES_MAP.put(EP_ASR_MULTIVENDOR_GOOGLE, ASR_DISPLAY_GOOGLE);
		  ASR_EP_OD_TYPES_MAP.put(EP_ASR_MULTIVENDOR_DIALOGFLOW, ASR_DISPLAY_GOOGLE);
		  ASR_EP_OD_TYPES_MAP.put(EP_ASR_MULTIVENDOR_NUANCEMIX, ASR_DISPLAY_NUANCEMIX);
    }
	 

	// query fields for OD entries
	public static final String QUERY_PLATFORM_VP = "vp";
	/**
	 * TEXT_MODE has the same text as TEXTDIR, so the two compare equal under equals even though
	 * they belong to different groups.
	 */
	public static final String QUERY_PLATFORM_IR = "ir";
	public static final String QUERY_PLATFORM_DESKTOP = "dt";
	public static final String QUERY_PLATFORM_MPS = "mps";
	public static final String QUERY_PLATFORM_AAEP = "aaep";
	public static final String DTMF_MODE="dtmf";
	public static final String VOICE_MODE="voice";
	public static final String TEXT_MODE = "text";

 	//Define naming for runtime structure
	public static final String VAR_VDU="vdu";
	/**
	 * Both parts of the + are constants, so "vdu_cache" is itself a compile-time constant and the
	 * compiler folds the concatenation.
	 */
	public static final String VAR_VDU_CACHE = VAR_VDU + "_cache";

	//This is for VP and IR IVRVirtualChannel
	public static final String IR_VIRTUAL_CHANNEL_MAPPED = "IRVirtualChannelMapped";
	public static final String IR_VIRTUAL_CHANNEL_MAP_FILENAME = "irvirtualchannelmap.xml";

	// last exception record
	public static final String VAR_LAST_EXCEPTION="ddLastException";

	// ddLastException fields
	public static final String FIELD_LAST_EXCEPTION_MESSAGE="message";
	/**
	 * FIELD_LAST_EXCEPTION_MESSAGE has the same text as VAR_MESSAGE, "message", and no array lists
	 * the exception fields, so each must be named on its own.
	 */
	public static final String FIELD_LAST_EXCEPTION_TYPE="type";
	public static final String FIELD_LAST_EXCEPTION_STACKTRACE="stacktrace";
	public static final String FIELD_LAST_EXCEPTION_ERRORCODE="errorcode";
	public static final String FIELD_LAST_EXCEPTION_OBJECT="object";
	
	public static final String COMPLETED_EVENTS="dd.appdoc.completedevents";
	
	// convergence package properties name keys
	// to read exit information from convergence packages
	public static final String EXIT_REASON="_jaltatiaExitReason";
	/**
	 * Each EXIT_ key is a shared prefix followed by the matching FIELD_EXIT value with its first
	 * letter capitalised; for example, FIELD_EXITTOPIC's "exitTopic" appears as the tail
	 * "ExitTopic" of EXIT_TOPIC, and the same holds for all seven pairs.
	 */
	public static final String EXIT_INFO1="_jaltatiaExitInfo1";
	public static final String EXIT_INFO2="_jaltatiaExitInfo2";
	public static final String EXIT_CUSTID="_jaltatiaExitCustomerId";
	public static final String EXIT_PREFPATH="_jaltatiaExitPreferredPath";
	public static final String EXIT_TOPIC="_jaltatiaExitTopic";
	public static final String EXIT_PARENTID="_jaltatiaExitParentId";
	
	//Temp directory property key
	public static final String TEMP_DIR_KEY = "jaltatia.dd.tempdir";
	
	// for messaging Notification
	public static final String JALTATIA_MESSAGETYPE = "Jaltatia-MessageType";
	
	//Data local variables
	public static final String DATA_LOCAL_VARIABLE_MARKER="(L)";

	// collection separator
	public static final char COLLECTION_SEPARATOR_DEFAULT = '|';
	/**
	 * COLLECTION_SEPARATOR_DEFAULT is a char, not a String. '|' is a regular-expression
	 * metacharacter, so String.split needs it quoted, as in split("\\|") or with Pattern.quote,
	 * while split("|") splits between every character.
	 */
	public static final String COLLECTION_SEPARATOR_PROP = "CollectionSeparator";

	// Certificate extensions
	public static final String CERT_EXT_PEM="*.pem";
	/**
	 * Each extension is a glob pattern with a leading "*.", suited to a file filter; for a name
	 * test the "*" has to be removed first, because "cert.pem".endsWith("*.pem") is false.
	 */
	public static final String CERT_EXT_CER="*.cer";
	public static final String CERT_EXT_CRT="*.crt";
	public static final String CERT_EXT_DER="*.der";
	public static final String CERT_EXT_PFX="*.pfx";
	public static final String CERT_EXT_ARM="*.arm";

	public static final String CERT_EXT_P12="*.p12";
	public static final String CERT_EXT_P7B="*.p7b";
	public static final String CERT_EXT_P7C="*.p7c";

	/**
	 * CERT_EXTENSIONS lists all nine patterns, the six above plus P12, P7B and P7C.
	 */
	public static final String CERT_EXTENSIONS[]={CERT_EXT_PEM,CERT_EXT_CER,CERT_EXT_CRT,CERT_EXT_DER,CERT_EXT_PFX,CERT_EXT_ARM, CERT_EXT_P12, CERT_EXT_P7B, CERT_EXT_P7C};
	
	// EventDistributor
	public static final String VAR_CDR_STORAGE="cdrstorage";
	/**
	 * These two size fields are the only entries of NOTIFICATION_SIZE_FIELDS, grouped under the
	 * VAR_CDR_STORAGE name above.
	 */
	public static final String FIELD_MSG_SAVE_SIZE="messagesize";
	public static final String FIELD_SUBJECT_SAVE_SIZE="subjectsize";
	public static final String NOTIFICATION_SIZE_FIELDS[]={FIELD_MSG_SAVE_SIZE, FIELD_SUBJECT_SAVE_SIZE};
 
	// Event Destination
	public static final String VAR_NOTIFICATION_APP_NAME ="notificationappname";
	
	// Local variables for Setting changed from web channel
	public static final String OD_WEB_PROP_LAST_PAGE="___OD_parameter_web_page_last";
	/**
	 * Both web settings start with three underscores like the hidden names at the top, and they
	 * differ only in the last word after the shared web-parameter prefix.
	 */
	public static final String OD_WEB_PROP_SIMULATION_MODE="___OD_parameter_web_simulation";
	
	//Admins
	public static final String VARIABLE_PROP_CHANNEL="variablepropchannel";
	public static final String VARIABLE_PROP_CHANNEL_WEB="variablepropchannelweb";
	public static final String ADMIN_VARINFO_FILENAME="adminvarinfo.xml";
	public static final String CONFIGDIR = "config";
	
	// VDU
	public static final String SERVER_FACTORY = "ICConnectorServerFactory";

	public static final String FIELD_VDUID = "id";
	public static final String NEWCALLPLACED = "NewCallPlaced";
	public static final String CTI_CALLINFO_RETRIEVED = "NewCTICallInfoRetrieved";
	public static final String IC_NAMESPACE="sage.ic";

	//Runtime constants
	public static final String USE_VOX = "useVOX";
	public static final String VXML20 = "2.0";
	public static final String VXML21 = "2.1";
	public static final String VXML30 = "3.0";
	
	public static final String SKIP_UTTER = "***utterance skipped due to privacy***";
	
	/**
	 * IMAGEDIR has the same text as IMAGESDIR, so both give the same directory name, but changing
	 * one does not change the other.
	 */
	public static final String IMAGEDIR = "images";	
	
	
    public static final String PROP_CTI_AUTOINVOKE_CTICALLINFO = "sage.cti.autoinvoke.callinfo";
	public static final String PROP_IC_THROW_EXCEPTIONS = "sage.ic.throwexceptions";
	
	public static final String LICENSE_SERVER_HOST = "sage.general.project.licenseserverhosturi";

	/**
	 * The proxy keys form an HTTP set and an HTTPS set of four each. The use-flag and ignore-hosts
	 * HTTPS keys are the HTTP key plus ".https", but the host and port keys differ in layout, e.g.
	 * ".proxyhost" against ".proxy.host.https", so those two cannot be formed by appending a
	 * suffix.
	 */
	public static final String PROP_GENERAL_USE_PROXY = "sage.general.project.useproxy";
	public static final String PROP_GENERAL_PROXY_HOST = "sage.general.project.proxyhost";
	public static final String PROP_GENERAL_PROXY_PORT = "sage.general.project.proxyport";
	public static final String PROP_GENERAL_IGNORE_HOSTS = "sage.general.project.ignore.hosts";
	public static final String PROP_GENERAL_USE_HTTPS_PROXY = "sage.general.project.useproxy.https";
	public static final String PROP_GENERAL_HTTPS_PROXY_HOST = "sage.general.project.proxy.host.https";
	public static final String PROP_GENERAL_HTTPS_PROXY_PORT = "sage.general.project.proxy.port.https";
	public static final String PROP_GENERAL_IGNORE_HOSTS_HTTPS = "sage.general.project.ignore.hosts.https";

	/**
	 * ASR_SCANSOFT and ASR_IBM have the same text as ASR_DISPLAY_SCANSOFT and ASR_DISPLAY_IBM, so
	 * they find the same map entries, while ASR_NUANCE and ASR_SRGS are keys of no map, and a
	 * lookup with either returns null.
	 */
	public static final String ASR_NUANCE  = "Nuance 8.5";
	public static final String ASR_SCANSOFT = "Nuance OSR";
	public static final String ASR_SRGS = "SRGS";
	public static final String ASR_IBM = "IBM";
    public static final String ASR_DISPLAY_NUANCE  = ASR_NUANCE;
	public static final String ASR_GEN_NUANCE = ASR_NUANCE;
    public static final String ASR_NUANCE_FILE = "nuance-eight-five";

    public static final String CTI_CALLINFO = "cticallinfo";
	/**
	 * These call-info names reuse the texts of FIELD_ANI, FIELD_DNIS, FIELD_UCID and FIELD_UUI, so
	 * they compare equal to those session fields; no array lists them.
	 */
	public static final String CTI_CALLINFO_FIELD_CALLID  = "callid";
	public static final String CTI_CALLINFO_FIELD_ANI  = "ani";
	public static final String CTI_CALLINFO_FIELD_DNIS  = "dnis";
	public static final String CTI_CALLINFO_FIELD_EXT  = "stationextension";
	public static final String CTI_CALLINFO_FIELD_UCID  = "ucid";
	public static final String CTI_CALLINFO_FIELD_UUI  = "uui";
	public static final String CTI_CALLINFO_FIELD_STATE  = "state";

	
	/**
	 * ASR_TYPES_FILES holds three file names and ASR_TYPES below holds four names, so the two
	 * arrays cannot be paired by index; ASR_TYPES includes ASR_NUANCE and ASR_SRGS, which no map
	 * has as a key.
	 */
	public static final String [] ASR_TYPES_FILES = {
		ASR_IBM_FILE, ASR_SCANSOFT_FILE, ASR_SRGS_FILE
	};

	public static final String [] ASR_TYPES = {
			ASR_IBM, ASR_NUANCE,  ASR_SCANSOFT, ASR_SRGS
		};

	
	
}
