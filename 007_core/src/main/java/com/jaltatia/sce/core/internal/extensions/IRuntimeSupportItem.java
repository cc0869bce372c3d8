package com.jaltatia.sce.core.internal.extensions;

import com.jaltatia.sce.core.extensions.IRuntimeSupportCopyHelper;

import java.net.URL;

/**
 * A runtime artifact given by a URL, a type, and an optional helper that names the exported file.
 */
public interface IRuntimeSupportItem {

    /**
     * Parsed from the extension "type" attribute after upper-casing, so "lib" gives LIB.
     */
    enum Type {
        LIB,
        CLASSES,
        WARLIB
    }

    /**
     * URL of the file
     * @return a file
     */
    URL getUrl();

    /**
     * @return if the file is: a Library, a Classes, War library
     */
    Type getType();

    /**
     * @return an object for exporting the file/artifact
     */
    IRuntimeSupportCopyHelper getRuntimeSupportCopyHelper();

}
