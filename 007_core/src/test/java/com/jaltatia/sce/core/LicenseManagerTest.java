/*
 * Tests the evaluation license check against an in-memory preference store. A first start installs
 * a license that later starts read back unchanged, and altered or incomplete stored data is
 * refused.
 */
package com.jaltatia.sce.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The evaluation license check run at start-up (CorePlugin.initializeLicenseManager).
 */
class LicenseManagerTest {

	/** The preference store, as CorePlugin hands it to the manager. */
	private static LicenseManager.LicenseStore store(final Map<String, String> values) {
		// Backed by the given map, so managers built over the same map see each other's writes; a
		// missing key reads as an empty string.
		return new LicenseManager.LicenseStore() {
			public boolean contains(String key) {
				return values.containsKey(key);
			}

			public void putString(String key, String value) {
				values.put(key, value);
			}

			public String getString(String key) {
				return values.containsKey(key) ? values.get(key) : "";
			}
		};
	}

	@Test
	void firstStartInstallsAnEvaluationLicenseThatLaterStartsAccept() {
		Map<String, String> prefs = new HashMap<String, String>();
		LicenseManager first = new LicenseManager(store(prefs));
		assertTrue(first.isNewLicense());
		assertTrue(first.isLicenseValid());
		// The first start stores exactly four entries.
		assertEquals(4, prefs.size());

		// Built over the same map, this manager reads the stored license instead of installing a
		// new one.
		LicenseManager next = new LicenseManager(store(prefs));
		assertFalse(next.isNewLicense());
		assertTrue(next.isLicenseValid());
		assertEquals(first.getExpirationDate(), next.getExpirationDate());
	}

	@Test
	void changedOrMissingLicenseDataIsRefused() {
		Map<String, String> prefs = new HashMap<String, String>();
		new LicenseManager(store(prefs));
		Map<String, String> changed = new HashMap<String, String>();
		for (Map.Entry<String, String> e : prefs.entrySet()) {
			// Appending "1" to each stored value keeps all four keys present but changes every
			// value.
			changed.put(e.getKey(), e.getValue() + "1");
		}
		LicenseManager tampered = new LicenseManager(store(changed));
		assertFalse(tampered.isLicenseValid());

		// Which key is removed depends on HashMap iteration order, so the expected message must
		// hold whichever single key is gone.
		String key = prefs.keySet().iterator().next();
		prefs.remove(key);
		LicenseManager incomplete = new LicenseManager(store(prefs));
		assertFalse(incomplete.isLicenseValid());
		assertEquals("License data has been corrupted.", incomplete.getLastErrorMessage());
	}
}
