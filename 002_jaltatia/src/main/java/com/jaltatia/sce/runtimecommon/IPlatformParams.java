package com.jaltatia.sce.runtimecommon;

/**
 * Provides an interface to access platform parameters.
 * <p>
 * The interface fetches parameters that are platform specific. The
 * implementation determines which parameters reside on each platform.
 */
public interface IPlatformParams {

	/**
	 * Licence server platform parameter. Its used by Dialog Designer.
	 */
	public static final String LICENCE_SERVER_URL = "__VPLicenseServerURL";
	
	/**
	 * EDP location platform parameter. Its used by Dialog Designer.
	 */
	public static final String EDP_PLATFORM_LOCATION = "__VPEDPlatform";
	
	/**
	 * EDP context store platform parameter. Its used by Dialog Designer.
	 */
	public static final String EDP_CONTEXTSTORE_LOCATION = "__VPEDContextStore";
	
	/**
	 * EDP timeout platform parameter. Its used by Dialog Designer.
	 */
	public static final String EDP_PLATFORM_TIMEOUT = "__VPEDPlatformTimeout";
	
	/**
	 * Redirection location platform parameter. Its used by Dialog Designer.
	 */
	public static final String REDIRECTOR_LOCATION = "__VPRedirector";
	
	/**
	 * Conversation server type platform parameter. Its used by Dialog Designer.
	 */
	public static final String CONVERSATION_SERVER_TYPE = "__VPConversationServerType";
	
	/**
	 * Conversation server platform parameter. Its used by Dialog Designer.
	 */
	public static final String CONVERSATION_SERVER = "__VPConversationServer";
	
	/**
	 * Conversation server timeout platform parameter. Its used by Dialog Designer.
	 */
	public static final String CONVERSATION_SERVER_TIMEOUT = "__VPConversationServerTimeout";
		
	/**
	 * Platform parameter value for internal conversation server. Its used by Dialog Designer.
	 */
	public static final String CONVERSATION_SERVER_INTERNAL = "Internal";
	
	/**
	 * Platform parameter value for primary conversation server. Its used by Dialog Designer.
	 */
	public static final String CONVERSATION_SERVER_PRIMARY = "Primary";
	
	/**
	 * Platform parameter value for remote conversation server. Its used by Dialog Designer.
	 */
	public static final String CONVERSATION_SERVER_REMOTE = "Remote";
	
	/**
	 * Platform parameter value for external conversation server. Its used by Dialog Designer.
	 */
	public static final String CONVERSATION_SERVER_EXTERNAL = "External";
	
		
	/**
	 * JaltatiaEP converstion server. Its used by Dialog Designer.
	 */
	public static final String AVAYAEP_CONVERSATION_SERVER = "AVAYAEP__ConversationServer";

	/**
	 * The vpms instance (if any) provisioning the user's application. Its used by Dialog Designer.
	 */
	public static final String VP_VPMS = "__VPvpms";

	/**
	 * The conversation id assigned to the user's interaciton. Its used by Dialog Designer.
	 */
	public static final String OD_CONVERSATION_ID = "__ODConversationId";
		
	/**
	 * Unlike the other keys here, this one has no "__" prefix.
	 */
	public static final String PHONE_LOOKUP_CDR_SIZE = "PhoneLookupProviderMessageSize";
	
	
	
	/**
	 * The implementation decides which names exist on a given platform.
	 */
	public String getValue (final String name);
	
	/**
	 * The session passed in gives the implementation the context it needs to refresh the values.
	 */
	public boolean checkForUpdate (final SCESession session);
	
	public void setValue (final String name, final String value);
}
