/*
 * Stand-in for the collaboration platform's service data (com.jaltatia.collaboration.businessdata.api.ServiceData):
 * the attributes an administrator set for one service. See CollaborationDataFactory for where the
 * stand-in reads them.
 * Compile-only (002_jaltatia/src/hosted/java): used to build runtimecommon, never on a class path.
 */
package com.jaltatia.collaboration.businessdata.api;

import java.util.Properties;

public class ServiceData {

	private final Properties attributes;

	public ServiceData(Properties attributes) {
		this.attributes = attributes;
	}

	public String getServiceAttribute(String name) {
		return attributes.getProperty(name, "");
	}

	/**
	 * The stand-in keeps no encrypted store: the attribute is read as set.
	 */
	public String getServiceEncryptedAttribute(String name) {
		return getServiceAttribute(name);
	}
}
