/*
 * Gives the exported name for scertcommon.jar, adding the runtime common version.
 */
package com.jaltatia.sce.core.internal.extensions;

import com.jaltatia.sce.core.extensions.IRuntimeSupportCopyHelper;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;

import java.io.File;

/**
 * Copy helper for scertcommon.jar
 */

public class ScertCommonCopyHelper implements IRuntimeSupportCopyHelper {

    private static final String COMMON_LIB_NAME = "scertcommon.jar";

    private static final String COMMON_LIB_NEWNAME = "scertcommon-%s.jar";

    public String getExportedFileName(File file) {
        // Only the exact file name qualifies; with version 1.2 the result is scertcommon-1.2.jar,
        // and any other file throws IllegalArgumentException.
        if (file.getName().equals(COMMON_LIB_NAME)) {
            return String.format(COMMON_LIB_NEWNAME, RuntimeCommonVersion.getVersion());
        } else {
            throw new IllegalArgumentException("Unknown/unexpected file: " + file.getAbsolutePath());
        }
    }

}
