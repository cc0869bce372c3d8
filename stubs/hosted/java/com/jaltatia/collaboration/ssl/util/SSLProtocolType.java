/*
 * Stand-in for the collaboration platform's SSL utility (com.jaltatia.collaboration.ssl.util):
 * the protocol names it accepts. Each constant is a JSSE protocol name.
 * Compile-only (002_jaltatia/src/hosted/java): used to build runtimecommon, never on a class path.
 */
package com.jaltatia.collaboration.ssl.util;

public enum SSLProtocolType {
	TLS;

	public String getProtocolName() {
		return name();
	}
}
