/*
 * Stand-in for the licence server (WebLM) client's licensed feature (com.jaltatia.weblm.LicensedFeature).
 * The stand-in LicenseManager never hands one out.
 */
package com.jaltatia.weblm;

public interface LicensedFeature {

	public String getValue();
}
