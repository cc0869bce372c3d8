/*
 * Compile-only stand-in (stubs/hosted/java, see 002_jaltatia/pom.xml) for the collaboration platform's service data
 * (com.jaltatia.collaboration.businessdata.api.ServiceData): the members runtimecommon calls, to compile it. Never on
 * a class path: the hosting platform's classes there make BreezeUtil.isBreezeHosted() true.
 */
package com.jaltatia.collaboration.businessdata.api;

public class ServiceData {

	public String getServiceAttribute(String name) {
		return null;
	}

	public String getServiceEncryptedAttribute(String name) {
		return null;
	}
}
