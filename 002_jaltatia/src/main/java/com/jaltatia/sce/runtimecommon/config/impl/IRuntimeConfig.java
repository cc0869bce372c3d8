package com.jaltatia.sce.runtimecommon.config.impl;

/**
 * Parameters for configuration of extensions to the runtime configuration
 */
public interface IRuntimeConfig {
	/**
	 * Attribute value used for storing application specific config data
	 */
	String SESSION_APP_CONFIG = "appconfig";

	/**
	 * Extension file to load additional configuration entries from
	 */
	String EXTENSION_FILE = "runtimeconfigextensions.xml";

	/**
	 * Tag name for extension data 
	 */
	String EXTENSION_TAG = "extension";

	/**
	 * Extension ID attribute tag
	 */
	String ID_ATTR = "id";

	/**
	 * Extension displayname attribute tag
	 */
	String DISPLAYNAME_ATTR = "displayname";

	/**
	 * Extension storageclass attribute tag
	 */
	String STORAGECLASS_ATTR = "storageclass";

	/**
	 * Extension page attribute tag
	 */
	String EXTENSIONPAGE_ATTR = "extensionpage";
}
