package com.jaltatia.sce.runtimecommon.config;

/**
 * Plain and secure proxy settings; ports are strings, and each kind is switched by its own flag.
 */
public interface IProxySettings {
	
	public String getProxyHost();
	public String getProxyPort();	
	public String getNonProxyHosts();

	public String getSecureProxyHost();
	public String getSecureProxyPort();
	public String getSecureNonProxyHosts();
		
	public boolean useProxy();			// false = don't use proxy
	public boolean useProxySecure();	// false = don't use secure proxy

	public String getSecureFetchPort();
}
