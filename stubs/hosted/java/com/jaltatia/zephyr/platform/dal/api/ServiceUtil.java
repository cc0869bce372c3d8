/*
 * Stand-in for the hosting platform's service lookup (com.jaltatia.zephyr.platform.dal.api.ServiceUtil).
 * The service this process runs as is named by the system properties zephyr.service.name and
 * zephyr.service.version (empty when not set).
 * Compile-only (002_jaltatia/src/hosted/java): used to build runtimecommon, never on a class path.
 */
package com.jaltatia.zephyr.platform.dal.api;

public class ServiceUtil {

	public static ServiceDescriptor getServiceDescriptor() {
		return new ServiceDescriptor(System.getProperty("zephyr.service.name", ""), System.getProperty("zephyr.service.version", ""));
	}
}
