/*
 * Contributes the certificate keystore named by the keystore.location preference to new projects,
 * as a one-entry map whose value is null instead of a new file name.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.extensions.IRuntimeSupportResourceLocator;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Supplies a resource map that points to the defined certificate
 * keystore.
 *
 */
public class CertificateKeystoreLocator implements
		IRuntimeSupportResourceLocator {

	@Override
	public Map<File, String> getResourceMap() {
		
		IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
		String keystorePath = prefStore.getString("keystore.location");
		
		// An unset preference reads as an empty string, which gives an empty map rather than null.
		if (keystorePath.length() == 0)
			return Collections.emptyMap();
		
		Map<File, String> m = new HashMap<File, String>();
		m.put(new File(keystorePath), null);
		return m;
	}

}
