/*
 * Holds the settings for one pluggable connector resource: where it sits inside a bundle, which
 * class and static method report its version, and where it is placed. The resource URL is built
 * from the project-relative location and the resource name. getJarVersion loads that URL in its
 * own class loader to read the version string. The constructor fixes every field except
 * oldVersion, which stays null until setOldVersion is called.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.utils.io.IO;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.osgi.framework.Bundle;

public class PluggableConnectorConfigItem {
	private String projectRelLocation;

	private String versionClass;

	private String versionMethod;

	private String resourceName;

	private String connectorId;

	private ItemDestination dest;

	private boolean updateClassPath;

	private Bundle bundle;

	private String oldVersion;

	public PluggableConnectorConfigItem(String projectRelLocation,
			String versionClass, String versionMethod, String resourceName,
			String connectorId, ItemDestination dest, boolean updateClassPath,
			Bundle bundle) {
		this.projectRelLocation = projectRelLocation;
		this.versionClass = versionClass;
		this.versionMethod = versionMethod;
		this.resourceName = resourceName;
		this.connectorId = connectorId;
		this.dest = dest;
		this.updateClassPath = updateClassPath;
		this.bundle = bundle;
	}

	public String getProjectRelLocation() {
		return projectRelLocation;
	}

	public String getVersionClass() {
		return versionClass;
	}

	public String getVersionMethod() {
		return versionMethod;
	}

	public String getResourceName() {
		return resourceName;
	}

	/**
	 * @return Returns the extension of the resource name.
	 */
	public String getResourceNameExtension() {
		String ext;
		// The name is split at the first dot, so "conn.v2.jar" gives ".v2.jar" and a name with no
		// dot gives an empty string.
		int index = resourceName.indexOf('.');
		if (index != -1) {
			ext = resourceName.substring(index);
		} else {
			ext = "";
		}
		return ext;
	}

	/**
	 * @return Returns the resource name without the extension.
	 */
	public String getResourceNameNoExtension() {
		return IO.getSimpleName(resourceName);
	}

	public String getConnectorId() {
		return connectorId;
	}

	public ItemDestination getDest() {
		return dest;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public String getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public boolean isUpdateClassPath() {
		return updateClassPath;
	}

	public final URL getResourceURL() {
		// The two parts are joined with the platform file separator, and PluginUtils resolves the
		// result against the bundle.
		String filePath = this.getProjectRelLocation() + File.separator + this.getResourceName();
		URL fileUrl =  PluginUtils.getPluginFileURL(this.getBundle(), filePath);
		
		return fileUrl;
	}
	
	public final String getJarVersion() {
		URL url = getResourceURL();
		// A resource that cannot be located reports an empty version instead of failing.
		if (url == null) return "";
		
		ClassLoader loader = null;
		URL [] urls = new URL[1];
		urls[0] = url;		
		
		// The loader sees only this one URL, with the system class loader as its parent, so the
		// version class must be reachable from the resource or its parent.
		loader = new URLClassLoader(urls,
				ClassLoader.getSystemClassLoader());
		try {
			Class clazz = Class.forName(this.getVersionClass(), true,
					loader);
			// The method is looked up with no parameters and invoked with a null target, so it
			// must be a static, no-argument method that returns a String. Any failure here,
			// including a non-String result, lands in the catch and yields an empty string.
			Method method = clazz.getMethod(this.getVersionMethod(), null);
			Object version = method.invoke(null, null);
			method = null;
			clazz = null;
			loader = null;
			System.gc();
			return (String) version;
		} catch (Exception e) {
				return "";
		}
	}
}
