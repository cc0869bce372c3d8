package com.jaltatia.sce.runtime.connectivity.db;

/**
 * This class is responsible for returning the WEB DB connector API version
 *
 */
public class DbConnectorVersion {
    private static final String VERSION_06001102 = "06.00.11.02";
    /**
     * getVersion always returns this constant, in the form of four dot-separated two-digit fields.
     */
    private static final String CURRENT_VERSION = VERSION_06001102;

    
//---------------------------------------------------------------------------------------
    /**
     * Returns the DB connector version.
     **/
    public static String getVersion() {
        return CURRENT_VERSION;
    } // getVersion
}
