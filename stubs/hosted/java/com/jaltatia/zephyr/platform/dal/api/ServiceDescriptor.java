/*
 * Stand-in for the hosting platform's service descriptor (com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor):
 * name and version of the service the application runs as.
 * Compile-only (002_jaltatia/src/hosted/java): used to build runtimecommon, never on a class path.
 */
package com.jaltatia.zephyr.platform.dal.api;

public class ServiceDescriptor {

	private final String name;
	private final String version;

	public ServiceDescriptor(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
