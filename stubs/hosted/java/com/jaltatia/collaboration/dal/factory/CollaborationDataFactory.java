/*
 * Stand-in for the collaboration platform's data factory (com.jaltatia.collaboration.dal.factory.CollaborationDataFactory).
 * The platform's attribute store is replaced by a properties file per service:
 * <dir>/<service>[-<version>].properties, where <dir> is the system property
 * collaboration.servicedata.dir (default: the working directory).
 * Compile-only (002_jaltatia/src/hosted/java): used to build runtimecommon, never on a class path.
 */
package com.jaltatia.collaboration.dal.factory;

import com.jaltatia.collaboration.businessdata.api.ServiceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CollaborationDataFactory {

	/**
	 * @return the service's attributes, or null when the service has no file
	 */
	public static ServiceData getServiceData(String serviceName, String serviceVersion) {
		String dir = System.getProperty("collaboration.servicedata.dir", ".");
		String name = serviceVersion == null || serviceVersion.length() == 0 ? serviceName : serviceName + "-" + serviceVersion;
		File file = new File(dir, name + ".properties");
		if (!file.isFile()) {
			return null;
		}
		Properties attributes = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			attributes.load(in);
		} catch (IOException e) {
			return null;
		}
		return new ServiceData(attributes);
	}
}
