/*
 * Supplies the exported name for VPWebServiceClient.jar, inserting the version VPServiceVersion
 * reports.
 */
package com.jaltatia.sce.core.internal.extensions;

import com.jaltatia.sce.core.extensions.IRuntimeSupportCopyHelper;
import com.jaltatia.sce.vpwebserviceclient.webservice.VPServiceVersion;

import java.io.File;

/**
 * Copy helper for VPWebServiceClient.jar
 */

public class VPWebServiceClientCopyHelper implements IRuntimeSupportCopyHelper {

    private static final String COMMON_LIB_NAME = "VPWebServiceClient.jar";

    private static final String COMMON_LIB_NEWNAME = "VPWebServiceClient-%s.jar";

    public String getExportedFileName(File file) {
        // The match is exact and case-sensitive: version 3.0 yields VPWebServiceClient-3.0.jar,
        // while any other file name, even a differently cased one, throws
        // IllegalArgumentException.
        if (file.getName().equals(COMMON_LIB_NAME)) {
            return String.format(COMMON_LIB_NEWNAME, VPServiceVersion.getVersion());
        } else {
            throw new IllegalArgumentException("Unknown/unexpected file: " + file.getAbsolutePath());
        }
    }

}
