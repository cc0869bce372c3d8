/*
 * Looks up a named attribute of the running service: the service's name and version are resolved
 * once, then its service data is fetched and asked for either the plain or the encrypted value.
 * Every failure is logged and yields an empty string instead of an exception.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.collaboration.businessdata.api.ServiceData;
import com.jaltatia.collaboration.dal.factory.CollaborationDataFactory;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AttributeUtil {
	private static Logger logger = LogManager.getLogger(AttributeUtil.class);

	/**
	 * Resolved once when the class loads, so every getAttribute call uses this same name and
	 * version.
	 */
	private static ServiceDescriptor svc = ServiceUtil.getServiceDescriptor();
	
	public static String getAttribute(String attributeName, boolean encrypted) {
		return getServiceAttribute(attributeName, encrypted, svc.getName(), svc.getVersion());
	}

	private static String getServiceAttribute(String attributeName, boolean encrypted, String serviceName, String serviceVersion) {
		
		// Stays empty on each failure path below, so callers get "" rather than an exception.
		String attribute = "";
		
		// Any empty argument stops the lookup before service data is fetched.
		if (attributeName.isEmpty() || serviceName.isEmpty() || serviceVersion.isEmpty()) {
			logger.error("getServiceAttribute: Invalid parameters: attributeName = " + attributeName + " ; serviceName = " + serviceName + " ; ServiceVersion." );
			return attribute; 
		}
		
		ServiceData svcData = CollaborationDataFactory.getServiceData(serviceName, serviceVersion);
		if ( svcData == null ) {
			logger.error("getServiceAttribute: ServiceData is null for service " + serviceName + "-" + serviceVersion );
			return attribute;
		}
		
		try {
			// The flag only selects which accessor is called; both take the same attribute name.
			if ( encrypted)
				attribute = svcData.getServiceEncryptedAttribute(attributeName);
			else 
				attribute = svcData.getServiceAttribute( attributeName );
			
		} catch ( Exception e1) {
			// The exception is logged and swallowed; the assignment never completed, so the empty
			// string is returned.
			logger.error("Cannot find the attribute: " + attributeName + " of this servce: " + serviceName, e1);
		}
		return attribute;
	}



}
