package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.utils.io.IO;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.osgi.framework.Bundle;

/**
 * Configuration item class with utility methods.
 */
public class PluggableChannelConfigItem {

    private String projectRelLocation;
    private String versionClass;
    private String versionMethod;

    private String resourceName;
    private String connectorId;

    private ItemDestination dest;
    private boolean updateClassPath;
    private Bundle bundle;

    private String oldVersion;

    /**
     * Instantiates a new channel configuration item.
     * 
     * @param projectRelLocation the configuration item relative location within the pluggable channel project.
     * @param versionClass the class name to query for the configuration item version.
     * @param versionMethod the class method to invoke to get the version.
     * @param resourceName the resource name within the original bundle item.
     * @param connectorId the associated connector id.
     * @param dest the destination type of the configuration item.
     * @param updateClassPath true if the class path must be updated; false otherwise.
     * @param bundle the configuration item owner bundle.
     */
    public PluggableChannelConfigItem(String projectRelLocation, String versionClass,
            String versionMethod, String resourceName, String connectorId, ItemDestination dest,
            boolean updateClassPath, Bundle bundle) {

        this.projectRelLocation = projectRelLocation;
        this.versionClass = versionClass;
        this.versionMethod = versionMethod;
        this.resourceName = resourceName;
        this.connectorId = connectorId;

        this.dest = dest;
        this.updateClassPath = updateClassPath;

        this.bundle = bundle;
    }

    /**
     * Gets the project location of the configuration item relative to the pluggable channel project.
     * 
     * @return the project location of the configuration item relative to the pluggable channel project.
     */
    public String getProjectRelLocation() {
        return projectRelLocation;
    }

    /**
     * Gets the class name to query for the configuration item version.
     * 
     * @return the class name to query for the configuration item version.
     */
    public String getVersionClass() {
        return versionClass;
    }

    /**
     * Gets the class method to invoke to get the version.
     * 
     * @return the class method to invoke to get the version.
     */
    public String getVersionMethod() {
        return versionMethod;
    }

    /**
     * Gets the resource name within the original bundle item.
     * 
     * @return the resource name within the original bundle item.
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * Gets the resource name of the configuration item extension.
     * 
     * @return the resource name of the configuration item extension.
     */
    public String getResourceNameExtension() {
        // The extension starts at the first dot, so "a.tar.gz" gives ".tar.gz"; without a dot the
        // result is "".
        int index = resourceName.indexOf('.');
        if (index != -1) {
            return resourceName.substring(index);
        }
        return "";
    }

    /**
     * Gets the resource name of the configuration item without the extension.
     * 
     * @return the resource name of the configuration item without the extension.
     */
    public String getResourceNameNoExtension() {
        return IO.getSimpleName(resourceName);
    }

    /**
     * Gets associated channel connector id.
     * 
     * @return the associated channel connector id.
     */
    public String getConnectorId() {
        return connectorId;
    }

    /**
     * Gets the destination type of the configuration item.
     * 
     * @return the destination type of the configuration item.
     */
    public ItemDestination getDest() {
        return dest;
    }

    /**
     * Gets the configuration item owner bundle.
     * 
     * @return the configuration item owner bundle.
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Gets the old version of the configuration item.
     * 
     * @return the old version of the configuration item.
     */
    public String getOldVersion() {
        return oldVersion;
    }

    /**
     * Sets the old version of the configuration item.
     * 
     * @param oldVersion the old version of the configuration item.
     */
    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    /**
     * Checks if the class path must be updated.
     * 
     * @return true if the class path must be updated; false otherwise.
     */
    public boolean isUpdateClassPath() {
        return updateClassPath;
    }

    /**
     * Gets the URL to the configuration item.
     * 
     * @return the URL to the configuration item.
     */
    public final URL getResourceURL() {
        // The path is joined with the platform File.separator, not a fixed slash.
        String filePath = getProjectRelLocation() + File.separator + getResourceName();
        return PluginUtils.getPluginFileURL(getBundle(), filePath);
    }

    /**
     * Gets the channel version from a jar file. The jar file must contain a version holder class.
     * 
     * @return the channel version from a jar file.
     */
    public final String getJarVersion() {

        URL url = getResourceURL();
        if (url == null) {
            return "";
        }

        ClassLoader loader = null;
        // The parent is the system class loader, not this bundle's loader, so the version class
        // must resolve from the jar itself or from the system classpath.
        loader = new URLClassLoader(new URL[] { url }, ClassLoader.getSystemClassLoader());
        try {
            Class<?> c = Class.forName(getVersionClass(), true, loader);
            Method m = c.getMethod(getVersionMethod(), new Class[] {});
            Object o = m.invoke(null, new Object[] {});
            // References are dropped and System.gc is requested so the loader and the jar it
            // opened can be released.
            m = null;
            c = null;
            loader = null;
            System.gc();
            return (String) o;
        } catch (Exception e) {
            return "";
        }
    }

}
