package com.jaltatia.sce.runtimecommon;

/**
 * Retrieves all information needed to check validity of runtime
 * product licenses.
 * <p>
 * Checks whether the runtime environment is enabled via license, and which
 * features are available. The license can have a string which holds the URL of
 * the server needed to validate the Dialog Designer license.
 */
public interface ILicense {
	
	/**
	 * License shared info variable name. Its used by Dialog Designer.
	 */
	public static final String PRODUCT = "Dialog_Designer";
	
	/**
	 * License version lowest value allowed. Its used by Dialog Designer.
	 */
	public static final int LOWEST_VERSION_ALLOWED = 8;
	
	/**
	 * Dialog Designer feature name.
	 */
	public final String FEATURE_DD_UNIVERSAL = "VALUE_DD_UNIVERSAL";
	
	/**
	 * Dialog Designer CTI feature name.
	 */
	public final String FEATURE_CTI_JALTATIA = "VALUE_DD_CTI_LIBRARY";
	
	/**
	 * Dialog Designer Universal CTI feature name.
	 */
	public final String FEATURE_CTI_UNIVERSAL = "VALUE_DD_CTI_LIBRARY_UNIVERSAL";
	
	/**
	 * Dialog Designer Chat feature name.
	 */
	public final String FEATURE_IC_JALTATIA = "VALUE_DD_IC_LIBRARY";
	
	/**
	 * Dialog Designer Universal Chat feature name.
	 */
	public final String FEATURE_IC_UNIVERSAL = "VALUE_DD_IC_LIBRARY_UNIVERSAL";

	
	
	
	/**
	 * Returns whether the runtime environment is enabled
	 * via LicenseServer
	 * 
	 * @return true if the license indicates that the runtime
	 * environment is enabled, false otherwise.
	 */
	public boolean isRuntimeEnabled();
	
	/**
	 * Returns whether the CTI is enabled.
	 * @return true if the license features indicate that the CTI
	 * environment is enabled, false otherwise.
	 */
	public boolean isCTIEnabled();
	
	/**
	 * Returns whether the SCE chat engine is enabled.
	 * @return true if the license features indicate that the SCE chat
	 * engine is enabled, false otherwise.
	 */
	public boolean isICEnabled();
	
	/**
	 * Returns whether the license is enabled but bad.
	 * @return true if the license is enabled but bad, false otherwise.
	 */
	public boolean isBad();
	
	/**
	 * Returns the LicenseServer url needed to validate the license.
	 *  
	 * @return the String containing the LicenseServer URL
	 */
	public String getLicServerURL();
}
