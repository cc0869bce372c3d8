/*
 * Stand-in for the collaboration platform's SSL utility (com.jaltatia.collaboration.ssl.util.SSLUtilityFactory),
 * which hands out the platform's SSL context. This one builds a JSSE context with the JVM's default
 * key and trust managers.
 * Compile-only (002_jaltatia/src/hosted/java, see the pom): the runtime (BreezeUtil) takes the mere
 * presence of this class as "hosted on the collaboration platform", so it must be on no class path.
 */
package com.jaltatia.collaboration.ssl.util;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class SSLUtilityFactory {

	public static SSLContext createSSLContext(SSLProtocolType type) throws GeneralSecurityException {
		SSLContext ctx = SSLContext.getInstance(type.getProtocolName());
		ctx.init(null, null, null);
		return ctx;
	}
}
