/*
 * Names the string keys that export code puts into the build Properties, for example in
 * setBuildProperties. Each constant is only a key; the wizards supply the values as strings.
 */
package com.jaltatia.sce.core.ui.wizards.export;

public interface IAntBuildProperties {
    public static final String PROP_JAVAC_FAIL_ON_ERROR = "javac.failonerror";
    public static final String PROP_JAVAC_DEBUG_INFO = "javac.debug";
    public static final String PROP_JAVAC_VERBOSE = "javac.verbose";
    public static final String PROP_DIST_CLASSES= "distribute.classes";
    public static final String PROP_DIST_JAR= "distribute.jar";
    public static final String PROP_DIST_SOURCE = "distribute.source";
    public static final String PROP_DIST_METAFILES = "distribute.metafiles";
    public static final String PROP_DIST_VALIDATE = "distribute.validate";
    public static final String PROP_REBUILD_PROJECT = "rebuild.project";
    public static final String PROP_TEMP_DIRECTORY = "project.temp.dir";
    public static final String PROP_DEPLOY_DESTINATION = "deploy.destination";
    public static final String PROP_DIST_ADDL_RESOURCES = "distribute.additional.resources";
    public static final String PROP_DIST_WEBINF_RESOURCES = "distribute.webinf.resources";
    public static final String PROP_EXCLUDE_LANGS = "excluded.languages";
    public static final String PROP_EXCLUDE_DBCP_RESOURCES = "exclude.dbcp_resources";
    /**
     * The speech wizards set this key to "true" or "false" from excludeAudioFiles by way of
     * String.valueOf.
     */
    public static final String PROP_EXCLUDE_AUDIO_FILES = "exclude.audio.files";
}
