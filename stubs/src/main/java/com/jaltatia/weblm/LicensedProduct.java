/*
 * Stand-in for the licence server (WebLM) client's licensed product (com.jaltatia.weblm.LicensedProduct).
 * The stand-in LicenseManager never hands one out.
 */
package com.jaltatia.weblm;

public interface LicensedProduct {

	public String getVersion();
}
