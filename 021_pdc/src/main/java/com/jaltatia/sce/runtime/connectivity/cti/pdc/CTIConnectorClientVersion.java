/*
 * Supplies a fixed client version string, readable by a call or printed when run directly.
 */
package com.jaltatia.sce.runtime.connectivity.cti.pdc;

public class CTIConnectorClientVersion {

    private static final String CURRENT_VERSION = "08.00.22.01";

    public static String getVersion() {
        return CURRENT_VERSION;
    }

    public static void main(String[] args) {
        // print adds no newline, so the output is just the version text.
        System.out.print(getVersion());
    }
}
