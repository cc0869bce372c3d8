package com.jaltatia.sce.callflow.ui;

/**
 * This interface defines error codes specific to the CallflowUI Plugin.
 */
public interface CallflowUiPluginCodes {

	// Define the user error code range

	/**
	 * ERROR_CODE Code for a singleton creation error.
	 */
	public static final int SINGLETON_CREATION_ERROR = -1;

	/**
	 * ERROR_CODE Code for bad configuration data.
	 */
	public static final int CONFIGURATION_ERROR = -2;

	/**
	 * ERROR_CODE Code for bad palette configuration data.
	 */
	public static final int PALETTE_CONFIG_ERROR = -3;

	/**
	 * ERROR_CODE Error code when flow item resource file content could not be
	 * created
	 */
	public static final int FLOW_ITEM_CREATE_FILE_CONTENTS_ERROR = -4;

	/**
	 * ERROR_CODE for application flow editor save error.
	 */
	public static final int APP_FLOW_EDITOR_SAVE_ERROR = -6;

	/**
	 * ERROR_CODE Error code when a flow item resource deletion completed with
	 * error status
	 */
	public static final int FLOW_ITEM_DELETE_FILE_ERROR = -7;

	/**
	 * ERROR_CODE Error code when a flow item resource renaming completed with
	 * error status
	 */
	public static final int FLOW_ITEM_RENAME_FILE_ERROR = -8;

	/**
	 * ERROR_CODE Error code when a flow item resource renaming completed with
	 * error status due to file already exists
	 */
	public static final int FLOW_ITEM_RENAME_FILE_ERROR_FILE_EXISTS = -9;

	/**
	 * ERROR_CODE Error code when a flow item resource renaming failed due to
	 * non existence of the file
	 */
	public static final int FLOW_ITEM_RENAME_FILE_ERROR_FILE_NO_EXIST = -10;

	/**
	 * ERROR_CODE Error code when a flow item resource deletion failed due to
	 * non existence of the file
	 */
	public static final int FLOW_ITEM_DELETE_FILE_ERROR_FILE_NO_EXIST = -11;

	/**
	 * ERROR_CODE Error code for flow item editor initialization error
	 */
	public static final int FLOW_ITEM_EDITOR_INIT_ERROR = -12;

	/**
	 * ERROR_CODE Error code for flow item editor save error
	 */
	public static final int FLOW_ITEM_EDITOR_SAVE_ERROR = -13;

}
