/*
 * Writes a ddconfig.xml that points the licence server at a loopback port, loads it through
 * Toolkit, and asks License for each platform's licence. Desktop is enabled without any server.
 * Experience Portal, refused, gets a bad but enabled licence and saves the start of its grace
 * period. Once that start lies 31 days back, nothing is enabled. setRefreshPending precedes each
 * getInstance that must re-evaluate, and the last assertion shows that a later call without it
 * returns an equal licence.
 */
package com.jaltatia.sce.runtimecommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;
import com.jaltatia.sce.runtimecommon.config.impl.LicenseImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime licence per platform, as Entry asks for it on the first request of a call.
 */
public class LicenseTest {

	@TempDir
	Path dir;

	@Test
	void desktopIsLicensedOtherPlatformsGetGraceThenNothing() throws Exception {
		File config = dir.resolve("ddconfig.xml").toFile();
		Files.writeString(config.toPath(), "<ddappconfig><hash value=\"\"/>"
				+ "<licenseserverurl value=\"http://127.0.0.1:9/WebLM\"/><invalidlicensetimer value=\"\"/>"
				+ "<licensechecktimeout value=\"1\"/></ddappconfig>");
		Toolkit.reloadConfig(config.getAbsolutePath());

		// desktop (simulation): enabled without a licence server
		ILicense desktop = License.getInstance(new ServletFixture(dir.toFile(), "Desktop").newSession("Start"));
		assertTrue(desktop.isRuntimeEnabled());
		assertFalse(desktop.isBad());

		// Experience Portal: the licence server refuses, the 30-day grace period starts now
		License.setRefreshPending();
		SCESession portal = new ServletFixture(dir.toFile(), "Experience Portal").newSession("Start");
		ILicense grace = License.getInstance(portal);
		assertTrue(grace.isBad());
		assertTrue(grace.isRuntimeEnabled());
		// Reading a fresh configuration from the file, rather than the loaded one, shows that the
		// timer start was written to disk.
		String started = ((LicenseImpl) new ApplicationConfigurationImpl(config.getAbsolutePath()).getLicenseConfig()).getInvalidTimer();
		assertNotEquals("", started);

		// grace period over: nothing is enabled
		((LicenseImpl) Toolkit.getConfig().getLicenseConfig())
				.setInvalidTimer(Long.toString(System.currentTimeMillis() - 31 * LicenseTimer.ONE_DAY));
		License.setRefreshPending();
		ILicense expired = License.getInstance(portal);
		assertFalse(expired.isRuntimeEnabled());
		assertFalse(expired.isCTIEnabled());
		assertEquals(expired, License.getInstance(portal));
	}
}
