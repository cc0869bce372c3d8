/*
 * Reads an application configuration file, saves it and reads it back through
 * ApplicationConfigurationImpl. The license, proxy and application sections are checked after each
 * read. The constructor takes either a folder holding ddconfig.xml or the file's own path. A
 * missing file yields an empty configuration with empty strings, while a file that exists but
 * cannot be read must throw.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The application configuration ddconfig.xml, read from the folder the runtime is given.
 */
public class ApplicationConfigurationImplTest {

	@TempDir
	Path dir;

	@Test
	void readsSavesAndReadsBack() throws Exception {
		// The file starts with an empty hash value; only a save is expected to fill it in.
		Files.writeString(dir.resolve("ddconfig.xml"), "<ddappconfig><hash value=\"\"/>"
				+ "<licenseserverurl value=\"https://127.0.0.1:52233/WebLM/LicenseServer\"/>"
				+ "<invalidlicensetimer value=\"\"/><licensechecktimeout value=\"15\"/>"
				+ "<proxy><useproxy value=\"true\"/><proxyhost value=\"127.0.0.1\"/><proxyport value=\"3128\"/>"
				+ "<nonproxyhosts value=\"localhost\"/><secureuseproxy value=\"false\"/><secureproxyhost value=\"\"/>"
				+ "<secureproxyport value=\"\"/><securenonproxyhosts value=\"\"/></proxy>"
				+ "<applications><application name=\"flow\" tempdir=\"" + dir.resolve("tmp") + "\">"
				+ "<module name=\"sub\" entry=\"Start\"/></application></applications></ddappconfig>");

		// the folder is given: ddconfig.xml inside it is read
		ApplicationConfigurationImpl config = new ApplicationConfigurationImpl(dir.toString());
		// The numeric timeout is read from its string attribute and compared as the int 15.
		assertEquals("https://127.0.0.1:52233/WebLM/LicenseServer", config.getLicenseConfig().getLicenseServerURL());
		assertEquals(15, config.getLicenseConfig().getLicenseCheckTimeout());
		assertTrue(config.getProxySettings().useProxy());
		assertEquals("3128", config.getProxySettings().getProxyPort());
		assertEquals(dir.resolve("tmp").toString(), config.getAppConfig().getApplication("flow").getTempDir());
		// The module map links the module name to its entry node, so sub gives Start.
		assertEquals("Start", config.getAppConfig().getModuleMapCopy("flow").get("sub"));
		// An application name the file does not hold gives null rather than an exception.
		assertNull(config.getAppConfig().getApplication("other"));

		// a change is saved with its hash and read back
		((LicenseImpl) config.getLicenseConfig()).setInvalidTimer("12345");
		// The save rewrites the same ddconfig.xml, as the readString below shows.
		config.save();
		String saved = Files.readString(dir.resolve("ddconfig.xml"));
		// The saved hash must be exactly 32 hex digits; the saved text is passed as the failure
		// message to show what was written.
		assertTrue(saved.matches("(?s).*<hash value=\"[0-9a-fA-F]{32}\".*"), saved);
		// This time the file path itself is given, so both forms of the constructor argument are
		// covered.
		ApplicationConfigurationImpl again = new ApplicationConfigurationImpl(dir.resolve("ddconfig.xml").toString());
		assertEquals("12345", ((LicenseImpl) again.getLicenseConfig()).getInvalidTimer());
		assertEquals("127.0.0.1", again.getProxySettings().getProxyHost());
		// The proxy host and temp folder come back unchanged, so saving one license value did not
		// drop the other sections.
		assertEquals(dir.resolve("tmp").toString(), again.getAppConfig().getApplication("flow").getTempDir());
	}

	@Test
	void missingFileGivesEmptyConfiguration() throws Exception {
		// The folder none is never created, so the path leads to a file that does not exist.
		ApplicationConfigurationImpl config = new ApplicationConfigurationImpl(new File(dir.toFile(), "none").getAbsolutePath() + File.separator + "ddconfig.xml");
		// An empty configuration reports the license server URL as an empty string, not null.
		assertEquals("", config.getLicenseConfig().getLicenseServerURL());
		assertNull(config.getAppConfig().getApplication("flow"));
	}

	@Test
	void unreadableFileIsNotTakenForAnEmptyOne() throws Exception {
		// settings without the hash element: an empty configuration here would be saved over them
		Files.writeString(dir.resolve("ddconfig.xml"), "<ddappconfig><licensechecktimeout value=\"15\"/></ddappconfig>");
		// Any exception passes; the check is only that no configuration object is built.
		assertThrows(Exception.class, () -> new ApplicationConfigurationImpl(dir.toString()));
	}
}
