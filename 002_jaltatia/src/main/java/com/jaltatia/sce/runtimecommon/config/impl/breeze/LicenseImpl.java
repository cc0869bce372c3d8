/*
 * Reads the license server URL and check timeout from the runtime configuration service on each
 * call.
 */
package com.jaltatia.sce.runtimecommon.config.impl.breeze;

import com.jaltatia.sce.runtimecommon.config.ILicenseConfig;

/**
 *  This class represents the license parameters of the SCE Runtime on Breeze
 */
public class LicenseImpl implements ILicenseConfig {
	public String getLicenseServerURL() {		
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.LICENSEURL, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}
	
	public int getLicenseCheckTimeout() {
		String value = AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.LICENSECHECKTIMEOUT, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
		// An empty lookup result is turned into "0"; e.g. "30" gives 30, while "" or "abc" gives
		// 0, as parse errors are ignored.
		if (value.length() == 0) value = "0";
		int valueInt = 0;
		try {
			valueInt = Integer.parseInt(value);
		}
		catch(Exception e) {}
		return valueInt;
	}
}
