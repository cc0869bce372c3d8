/*
 * Reports a fixed version string for this runtime component.
 */
package com.jaltatia.vp.admin.variables.runtime;

public class Version {
    private static final String CURRENT_VERSION = "07.10.12.02";

    public static String getVersion() {
        return CURRENT_VERSION;
    }

}
