/*
 * Answers the plain and secure proxy settings by reading one attribute each from the runtime
 * configuration service, with an empty version, on every call. Nothing is cached, so a changed
 * attribute is seen on the next call. A missing attribute or failed lookup comes back as an empty
 * string, which useProxy and useProxySecure treat as no proxy.
 */
package com.jaltatia.sce.runtimecommon.config.impl.breeze;

import com.jaltatia.sce.runtimecommon.config.IProxySettings;

/**
 * This class represents the proxy configuration for the IC Runtime on Breeze
 */
public class ProxyImpl implements IProxySettings {

	@Override
	public String getProxyHost() {
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.PROXYHOST, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}

	@Override
	public String getProxyPort() {
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.PROXYPORT, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}

	@Override
	public String getNonProxyHosts() {
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.NONPROXYHOSTS, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}

	@Override
	public String getSecureProxyHost() {
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.SECUREPROXYHOST, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}

	@Override
	public String getSecureProxyPort() {
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.SECUREPROXYPORT, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}

	@Override
	public String getSecureNonProxyHosts() {
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.SECURENONPROXYHOSTS, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}

	/**
	 * True only when a proxy host is set; e.g. "" gives false, while any non-empty host gives
	 * true, whatever the port holds.
	 */
	public boolean useProxy() {
		String value=getProxyHost();
		if (value != null && value.length() > 0) return true;
		return false;
	}
	
	/**
	 * Same rule as useProxy, applied to the secure proxy host.
	 */
	public boolean useProxySecure() {
		String value=getSecureProxyHost();
		if (value != null && value.length() > 0) return true;
		return false;
	}

	@Override
	public String getSecureFetchPort() {
		return AttributeUtil.getServiceAttribute(ApplicationConfigurationImpl.SECUREFETCHPORT, false, ApplicationConfigurationImpl.RUNTIMECONFIG, "");
	}

}
