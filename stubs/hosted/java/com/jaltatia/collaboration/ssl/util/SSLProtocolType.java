/*
 * Compile-only stand-in (stubs/hosted/java, see 002_jaltatia/pom.xml) for the collaboration platform's SSL protocol
 * names (com.jaltatia.collaboration.ssl.util.SSLProtocolType): the members runtimecommon calls, to compile it. Never
 * on a class path: the hosting platform's classes there make BreezeUtil.isBreezeHosted() true.
 */
package com.jaltatia.collaboration.ssl.util;

public enum SSLProtocolType {
	TLS
}
