package com.jaltatia.ade.common.utils.classloaders;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class JarClassLoader extends URLClassLoader {

    public JarClassLoader(String jarFileName) throws MalformedURLException {
        // The system class loader is the parent and is asked first under normal delegation.
        super(createURLs(new String[] {jarFileName}), ClassLoader.getSystemClassLoader());
    }

    public JarClassLoader(String[] jarFileNames) throws MalformedURLException {
        super(createURLs(jarFileNames), ClassLoader.getSystemClassLoader());
    }

    /**
     * Creates URL representation of Jar Files in array of String
     *
     * @param fileNames  Jar fileNames
     * @return Array of class URL
     * @throws MalformedURLException
     */
    private static URL[] createURLs(String[] fileNames) throws MalformedURLException {
        // A null array yields a loader with no URLs.
        if (fileNames == null) {
            return new URL[0];
        }

        URL[] urls = new URL[fileNames.length];

        for (int i = 0; i < fileNames.length; i++) {
            // Relative names resolve against the working directory. The file need not exist here,
            // and a null element throws NullPointerException.
            urls[i] = new File(fileNames[i]).toURL();
        }

        return urls;
    }
}
