/*
 * Stand-in for the Sysdeo Eclipse Tomcat Launcher plug-in (com.sysdeo.eclipse.tomcat), which no
 * registry serves. Only the members the designer calls: the Tomcat home and version preferences,
 * the TOMCAT_HOME classpath variable and the bootstrap that starts and stops that Tomcat.
 */
package com.sysdeo.eclipse.tomcat;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TomcatLauncherPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.sysdeo.eclipse.tomcat";
	/** Classpath variable that points at the Tomcat home. */
	public static final String TOMCAT_HOME_CLASSPATH_VARIABLE = "TOMCAT_HOME";
	public static final String TOMCAT_PREF_HOME_KEY = "tomcatDir";
	public static final String TOMCAT_PREF_VERSION_KEY = "tomcatVersion";
	/** Names of the projects the Tomcat debugger looks up sources in, separated by ';'. */
	public static final String TOMCAT_PREF_PROJECTSINSOURCEPATH_KEY = "projectsInSourcePath";

	private static TomcatLauncherPlugin plugin;

	public TomcatLauncherPlugin() {
		plugin = this;
	}

	public static TomcatLauncherPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The home defaults to -Dtomcat.home or CATALINA_HOME until set in the preferences.
		String home = System.getProperty("tomcat.home", System.getenv("CATALINA_HOME"));
		if (home != null) {
			getPreferenceStore().setDefault(TOMCAT_PREF_HOME_KEY, home);
		}
		initTomcatClasspathVariable();
		getPreferenceStore().addPropertyChangeListener(event -> {
			if (TOMCAT_PREF_HOME_KEY.equals(event.getProperty())) {
				initTomcatClasspathVariable();
			}
		});
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		TomcatBootstrap.stopAll();
		plugin = null;
		super.stop(context);
	}

	public String getTomcatDir() {
		return getPreferenceStore().getString(TOMCAT_PREF_HOME_KEY);
	}

	public String getTomcatVersion() {
		return getPreferenceStore().getString(TOMCAT_PREF_VERSION_KEY);
	}

	/**
	 * @return the TOMCAT_HOME classpath variable path, to which Tomcat jar paths are appended
	 */
	public IPath getTomcatIPath() {
		return new Path(TOMCAT_HOME_CLASSPATH_VARIABLE);
	}

	public TomcatBootstrap getTomcatBootstrap() {
		return new TomcatBootstrap(new File(getTomcatDir()));
	}

	/**
	 * Points the TOMCAT_HOME classpath variable at the configured Tomcat home.
	 */
	private void initTomcatClasspathVariable() {
		String dir = getTomcatDir();
		if (dir.length() == 0) {
			return;
		}
		try {
			JavaCore.setClasspathVariable(TOMCAT_HOME_CLASSPATH_VARIABLE, new Path(dir), null);
		} catch (Exception e) {
			getLog().error("Unable to set the " + TOMCAT_HOME_CLASSPATH_VARIABLE + " classpath variable", e);
		}
	}

	void addProjectToSourcePath(String projectName) {
		IPreferenceStore store = getPreferenceStore();
		String list = store.getString(TOMCAT_PREF_PROJECTSINSOURCEPATH_KEY);
		for (String name : list.split(";")) {
			if (name.equals(projectName)) {
				return;
			}
		}
		store.setValue(TOMCAT_PREF_PROJECTSINSOURCEPATH_KEY, list.length() == 0 ? projectName : list + ";" + projectName);
	}
}
