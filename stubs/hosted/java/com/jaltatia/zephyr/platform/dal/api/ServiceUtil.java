/*
 * Compile-only stand-in (stubs/hosted/java, see 002_jaltatia/pom.xml) for the hosting platform's service lookup
 * (com.jaltatia.zephyr.platform.dal.api.ServiceUtil): the members runtimecommon calls, to compile it. Never on a
 * class path: the hosting platform's classes there make BreezeUtil.isBreezeHosted() true.
 */
package com.jaltatia.zephyr.platform.dal.api;

public class ServiceUtil {

	public static ServiceDescriptor getServiceDescriptor() {
		return null;
	}
}
