/*
 * Keys and default values kept in the plug-in preference store: keys for the profile list and the
 * active profile, the prefix for stored profiles, and the Tomcat and browser settings that
 * SimulationPreferencePage handles.
 */
package com.jaltatia.ade.common.core.ui.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public interface IPreferenceConstants {
    public static final String PROFILE_NAMES = "com.jaltatia.ade.common.simulationprofiles.names";
    public static final String PROFILE_ACTIVE = "com.jaltatia.ade.common.simulationprofiles.active";
    public static final String DEFAULT_PROFILE = "Default";
    public static final String DOC_ELEMENT = "simulationProfile";
    public static final String PROFILE_STORE_PREFIX = "com.jaltatia.ade.common.simulationprofiles.";
    public static final String TOMCAT_PORT = "avb.tomcatport";
    public static final String AUTO_RESTART_TOMCAT = "avb.autorestarttomcat";
    /**
     * Shown by SimulationPreferencePage when the stored port is empty.
     */
    public static final String DEFAULT_TOMCAT_PORT = "8080";
    public static final String DEFAULT_WEB_BROWSER = "websimulation_default_browser";
}
