/*
 * Stand-in for the licence server (WebLM) client of the maker's licence server product
 * (com.jaltatia.weblm.LicenseManager). The real client cannot be had; this one grants nothing:
 * every product and feature request is refused with a LicenseException, so the runtime's own
 * handling of a refused licence (alarms, grace period) decides.
 */
package com.jaltatia.weblm;

public class LicenseManager {

	private final String serverUrl;
	private final int timeout;

	public LicenseManager(String serverUrl) {
		this(serverUrl, 0);
	}

	public LicenseManager(String serverUrl, int timeout) {
		this.serverUrl = serverUrl;
		this.timeout = timeout;
	}

	public LicensedProduct getProduct(String productName) throws LicenseException {
		throw new LicenseException("No licence for product " + productName + " from " + serverUrl
				+ " (licence server client not available, timeout " + timeout + ")");
	}

	public LicensedFeature getFeature(String productName, String featureName) throws LicenseException {
		throw new LicenseException("No licence for feature " + featureName + " of " + productName + " from "
				+ serverUrl + " (licence server client not available)");
	}
}
