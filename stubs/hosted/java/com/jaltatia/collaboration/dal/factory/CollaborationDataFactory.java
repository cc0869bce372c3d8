/*
 * Compile-only stand-in (stubs/hosted/java, see 002_jaltatia/pom.xml) for the collaboration platform's data factory
 * (com.jaltatia.collaboration.dal.factory.CollaborationDataFactory): the members runtimecommon calls, to compile it.
 * Never on a class path: the hosting platform's classes there make BreezeUtil.isBreezeHosted() true.
 */
package com.jaltatia.collaboration.dal.factory;

import com.jaltatia.collaboration.businessdata.api.ServiceData;

public class CollaborationDataFactory {

	public static ServiceData getServiceData(String serviceName, String serviceVersion) {
		return null;
	}
}
