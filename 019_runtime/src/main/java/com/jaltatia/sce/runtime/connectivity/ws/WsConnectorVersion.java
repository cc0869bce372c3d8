/*
 * Holds the connector's version string as a constant and returns it unchanged.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

public class WsConnectorVersion {

    private static final String CURRENT_VERSION = "08.00.22.01";

    public static String getVersion() {
        return CURRENT_VERSION;
    }

}
