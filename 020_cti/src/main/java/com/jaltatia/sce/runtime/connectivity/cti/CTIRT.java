package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * This interface represents some system constants for use in RT har development.
 * All CTI RT variables should be defined here.
 *
 */
public interface CTIRT {
	/**
	 * The topology variable name for to enable 
	 * the cti extension to intercept the process in the session node and 
	 * retrieve and raise {@link CTIRT#CTI_CALLINFO_RETRIEVED} at various points 
	 * in the flow of the interaction.
	 */ 
	public static final String PROP_CTI_AUTOINVOKE_CTICALLINFO = "sage.cti.autoinvoke.callinfo";
	/**
	 * Name of the event raised when call info has been retrieved automatically; see
	 * PROP_CTI_AUTOINVOKE_CTICALLINFO.
	 */
	public static final String CTI_CALLINFO_RETRIEVED = "NewCTICallInfoRetrieved";

	/**
	 * Name of the call-info variable; the CTI_CALLINFO_FIELD_* constants below are its field names
	 * and must match the variable definition exactly.
	 */
	public static final String CTI_CALLINFO = "cticallinfo";
	public static final String CTI_CALLINFO_FIELD_CALLID = "callid";
	public static final String CTI_CALLINFO_FIELD_ANI = "ani";
	public static final String CTI_CALLINFO_FIELD_DNIS = "dnis";
	public static final String CTI_CALLINFO_FIELD_EXT = "stationextension";
	public static final String CTI_CALLINFO_FIELD_UCID = "ucid";
	public static final String CTI_CALLINFO_FIELD_UUI = "uui";
	public static final String CTI_CALLINFO_FIELD_STATE = "state";
	public static final String LOCALHOST = "localhost";
	public static final String CTI_NAMESPACE = "sage.cti";
	public static final String LOCALPORT = "localport";
}
