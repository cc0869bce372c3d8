/*
 * Compile-only stand-in (stubs/hosted/java, see 002_jaltatia/pom.xml) for the hosting platform's service descriptor
 * (com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor): the members runtimecommon calls, to compile it. Never on
 * a class path: the hosting platform's classes there make BreezeUtil.isBreezeHosted() true.
 */
package com.jaltatia.zephyr.platform.dal.api;

public class ServiceDescriptor {

	public String getName() {
		return null;
	}

	public String getVersion() {
		return null;
	}
}
