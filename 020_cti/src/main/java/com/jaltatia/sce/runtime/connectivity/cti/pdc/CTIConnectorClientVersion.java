/*
 * Holds one fixed CTI connector client version string, returned by getVersion and printed without
 * a trailing newline by main.
 */
package com.jaltatia.sce.runtime.connectivity.cti.pdc;

public class CTIConnectorClientVersion {

    private static final String CURRENT_VERSION = "07.21.05.02";

    public static String getVersion() {
        return CURRENT_VERSION;
    }

    public static void main(String[] args) {
        System.out.print(CTIConnectorClientVersion.getVersion());
    }

}
