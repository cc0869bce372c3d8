/*
 * Stand-in for com.jaltatia.sce.vpwebserviceclient.webservice.VPServiceVersion, the version class of the
 * maker's Voice Portal web-service client jar (another product; not served by any registry). It gives the
 * version of this stand-in, which the designer writes into the exported jar's name.
 */
package com.jaltatia.sce.vpwebserviceclient.webservice;

public class VPServiceVersion {

	private static final String VERSION = "1.0";

	public static String getVersion() {
		return VERSION;
	}
}
