/*
 * Shared ids and defaults: the connector id, the secure-connection variable name, its default
 * value "true", and the plugin id used for logging.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui;

public final class Constants {
    public static final String PDC_ID = "com.jaltatia.sce.pdc.oceanaservices";
    public static final String SECURE_VAR = "jaltatiaOceanaUseSecureConnection";
    public static final String DEFAULT_VALUE = "true";
    public static final String PLUGIN_ID = "com.jaltatia.sce.pdc.oceanaservices.ui";

    private Constants() {
    }

}
