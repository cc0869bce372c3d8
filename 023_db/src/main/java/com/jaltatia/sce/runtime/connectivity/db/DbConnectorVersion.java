package com.jaltatia.sce.runtime.connectivity.db;

//=================================================================================================
/**
 * @name Class DbConnectorVersion
 * @brief This class maintains the connector version.
 */
public class DbConnectorVersion
{

    //Connector version value
    private static final String CURRENT_VERSION = "08.12.11.01";

    //=================================================================================================
    /**
     * @fn getVersion
     * @brief This function returns the connector version
     * @param no parameters
     * @returns String: The version of the DB Connector
     * @pre none
     * @test none
     */
    public static String getVersion()
    {
        // The same constant string is returned on every call, so the reported version changes only
        // when CURRENT_VERSION is edited and the class is rebuilt.
        return CURRENT_VERSION;
    }
}
