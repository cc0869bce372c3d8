/*
 * Compile-only stand-in (stubs/hosted/java, see 002_jaltatia/pom.xml) for the collaboration platform's SSL utility
 * (com.jaltatia.collaboration.ssl.util.SSLUtilityFactory): the members runtimecommon calls, to compile it. Never on a
 * class path: BreezeUtil.isBreezeHosted() takes the presence of this class as "hosted on the collaboration platform".
 */
package com.jaltatia.collaboration.ssl.util;

import javax.net.ssl.SSLContext;

public class SSLUtilityFactory {

	public static SSLContext createSSLContext(SSLProtocolType type) {
		return null;
	}
}
