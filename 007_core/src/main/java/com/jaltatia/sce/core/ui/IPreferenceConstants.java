package com.jaltatia.sce.core.ui;

/**
 * Constants used to identify the various preference types. 
 *
 */
public interface IPreferenceConstants {
    /**
     * Preference keys; renaming them loses values already stored under the old names.
     */
    public static final String DD_TRACE = "com.jaltatia.sce.general.ddtrace";
    public static final String CONTEXT_FILE_DELETE = "com.jaltatia.sce.general.contextfiledelete";
}
