/*
 * Reads service attributes, plain or encrypted, through the collaboration service data, returning
 * an empty string whenever the lookup cannot be done. getAttribute uses this service's own name
 * and version; getServiceAttribute lets callers name any service and version.
 */
package com.jaltatia.sce.runtimecommon.config.impl.breeze;

import com.jaltatia.collaboration.businessdata.api.ServiceData;
import com.jaltatia.collaboration.dal.factory.CollaborationDataFactory;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AttributeUtil {

	private static Logger logger = LogManager.getLogger(AttributeUtil.class);
	/**
	 * Looked up once when the class is loaded; getAttribute always uses this descriptor.
	 */
	private static ServiceDescriptor svc = ServiceUtil.getServiceDescriptor();

	public static String getAttribute(String attributeName, boolean encrypted) {
		return getServiceAttribute(attributeName, encrypted, svc.getName(), svc.getVersion());
	}

	static String getServiceAttribute(String attributeName, boolean encrypted, String serviceName, String serviceVersion) {
		logger.debug("@@@@ Get Attribute ");
		logger.debug("@@@@          name : " + attributeName);
		logger.debug("@@@@        service: " + serviceName);
		logger.debug("@@@@        version: " + serviceVersion);
		// Starts as "" so that every early exit and a failed lookup return an empty string.
		String attribute = "";
		// Only an empty attribute or service name is rejected; an empty version is allowed, as
		// LicenseImpl and ProxyImpl pass "".
		if (attributeName.isEmpty() || serviceName.isEmpty())
		{
			logger.error("getServiceAttribute: Invalid parameters: " + "attributeName = " + attributeName + " ; serviceName = " + serviceName
					+ " ; ServiceVersion.");
			return attribute;
		}

		ServiceData svcData = CollaborationDataFactory.getServiceData(serviceName, serviceVersion);
		if (svcData == null)
		{
			logger.error("getServiceAttribute: ServiceData is null for service " + serviceName + "-" + serviceVersion);
			return attribute;
		}
		// A thrown lookup error is only logged, leaving attribute as "".
		try {
			if (encrypted) {
				attribute = svcData.getServiceEncryptedAttribute(attributeName);
			}
			else {
				attribute = svcData.getServiceAttribute(attributeName);
			}
		} catch (Exception e1) {
			logger.error("Cannot find the attribute: " + attributeName + " of this servce: " + serviceName, e1);

		}
		return attribute;
	}
}
