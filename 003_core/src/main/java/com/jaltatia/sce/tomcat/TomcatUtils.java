package com.jaltatia.sce.tomcat;

import com.sysdeo.eclipse.tomcat.TomcatBootstrap;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;

/**
 * Tomcat version helpers over the Tomcat launcher plug-in. Versions are the launcher's names:
 * "tomcatV5", "tomcatV55", "tomcatV6", "tomcatV7", "tomcatV8"; Tomcat 8 and later share the
 * "tomcatV8" layout (a single lib directory).
 */
public class TomcatUtils {

	private static final Logger LOGGER = Logger.getLogger(TomcatUtils.class);

	/**
	 * The only names getTomcatBootstrap accepts.
	 */
	private static final String[] VERSIONS = { "tomcatV5", "tomcatV55", "tomcatV6", "tomcatV7", "tomcatV8" };

	private TomcatUtils() {
	}

	/**
	 * Reads the version of the Tomcat installed at tomcatDir (the configured home when null) and
	 * stores it as the launcher's Tomcat version.
	 *
	 * @return the version, or null if none was found there
	 */
	public static String computedTomcatVersion(String tomcatDir) {
		TomcatLauncherPlugin launcher = TomcatLauncherPlugin.getDefault();
		// A null directory means the configured Tomcat home.
		if (tomcatDir == null) {
			tomcatDir = launcher.getTomcatDir();
		}
		String version = getTomcatVersion(new File(tomcatDir));
		// Stored only when found. A null result leaves the stored version as it was.
		if (version != null) {
			launcher.getPreferenceStore().setValue(TomcatLauncherPlugin.TOMCAT_PREF_VERSION_KEY, version);
		}
		return version;
	}

	/**
	 * @return the launcher version name of the Tomcat at home, from the server number in its
	 *         catalina.jar, or null if there is none
	 */
	static String getTomcatVersion(File home) {
		// Tomcat 6 and later keep catalina.jar in lib, and Tomcat 5.x in server/lib.
		File catalinaJar = new File(home, "lib/catalina.jar");
		if (!catalinaJar.isFile()) {
			catalinaJar = new File(home, "server/lib/catalina.jar");
		}
		if (!catalinaJar.isFile()) {
			return null;
		}
		try (JarFile jar = new JarFile(catalinaJar)) {
			ZipEntry entry = jar.getEntry("org/apache/catalina/util/ServerInfo.properties");
			if (entry == null) {
				return null;
			}
			Properties info = new Properties();
			try (InputStream in = jar.getInputStream(entry)) {
				info.load(in);
			}
			// "5.5.36" gives ["5","5","36"], so tomcatV55, and "5.0.28" gives tomcatV5. "7.0.109"
			// gives tomcatV7, and "9.0.1" gives tomcatV8. A missing server.number parses "" and
			// throws, so the result is a logged null. A major version below 5 gives null.
			String[] number = info.getProperty("server.number", "").split("\\.");
			int major = Integer.parseInt(number[0]);
			if (major == 5) {
				return (number.length > 1 && number[1].equals("5")) ? "tomcatV55" : "tomcatV5";
			}
			return major >= 8 ? "tomcatV8" : (major >= 6 ? "tomcatV" + major : null);
		} catch (Exception e) {
			LOGGER.warn("Unable to read the Tomcat version from " + catalinaJar, e);
			return null;
		}
	}

	/**
	 * @return the bootstrap of the configured Tomcat home for a Tomcat version
	 * @throws IllegalArgumentException for an unknown version
	 */
	public static TomcatBootstrap getTomcatBootstrap(String version) {
		// Every known version gets the same bootstrap on the configured home. The version is only
		// checked, and null is rejected.
		for (String known : VERSIONS) {
			if (known.equals(version)) {
				return new TomcatBootstrap(new File(TomcatLauncherPlugin.getDefault().getTomcatDir()));
			}
		}
		throw new IllegalArgumentException("Unsupported Tomcat version: " + version);
	}
}
