/*
 * Builds the runtime configuration from Breeze-specific parts: the constructor calls load, which
 * creates the license, proxy, application and certificate components once, and the getters hand
 * back those same instances. License and proxy objects look up their values from the service
 * attributes each time a getter is called, the application and certificate parts return fixed
 * values, and every other configuration area throws SCERuntimeException instead of returning an
 * object. Callers must therefore only ask for license, proxy, application or certificate
 * configuration.
 */
package com.jaltatia.sce.runtimecommon.config.impl.breeze;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.config.IAppConfig;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ICTIConfig;
import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;
import com.jaltatia.sce.runtimecommon.config.IICCommonConfig;
import com.jaltatia.sce.runtimecommon.config.IICVOXConfig;
import com.jaltatia.sce.runtimecommon.config.IICVRUSMConfig;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;
import com.jaltatia.sce.runtimecommon.config.ILicenseConfig;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;
import com.jaltatia.sce.runtimecommon.config.impl.UsersImpl;

/**
 * Configuration of the runtime on Breeze.
 * 
 * License and proxy values are read from the service attributes; configuration parts that
 * are not available on Breeze throw an SCERuntimeException.
 *
 */
public class ApplicationConfigurationImpl implements IApplicationConfiguration {

	/**
	 * Created once by load and returned as-is by the matching getters.
	 */
	private LicenseImpl license;
	private ProxyImpl proxy;
	private AppImpl app;
	private CertificateImpl cert;

	/**
	 * Attribute names looked up by LicenseImpl and ProxyImpl.
	 */
	public static String LICENSEURL="licenseurl";
	public static String LICENSECHECKTIMEOUT="licensechecktimeout";
	public static String PROXYHOST="proxyhost";
	public static String PROXYPORT="proxyport";
	public static String NONPROXYHOSTS="nonproxyhosts";
	public static String SECUREPROXYHOST="secureproxyhost";
	public static String SECUREPROXYPORT="secureproxyport";
	public static String SECURENONPROXYHOSTS="securenonproxyhosts";
	public static String SECUREFETCHPORT="securefetchport";

	/**
	 * Service name passed to AttributeUtil.getServiceAttribute (with an empty version) by
	 * LicenseImpl and ProxyImpl; the attributes above are read from this service.
	 */
	public static String RUNTIMECONFIG = "runtimeconfig";
	

	/**
	 * Creates the configuration components.
	 * 
	 * @param rootFolderLocation the root folder location of this runtime (not used on Breeze)
	 */
	public ApplicationConfigurationImpl(String rootFolderLocation) throws Exception {

		// rootFolderLocation is not passed on, so nothing here reads from the file system.
		load();
	}

	/**
	 * Load the parameters
	 *
	 */
	private void load() {
		// Each component is created once per configuration object, so repeated getter calls share
		// the same instances.
		license = new LicenseImpl();
		proxy = new ProxyImpl();
		app = new AppImpl();
		cert = new CertificateImpl();
	}

	/**
	 * Unlike the supported getters, this throws rather than returning null.
	 */
	public UsersImpl getUsers() {
		throw new SCERuntimeException("User Configuration : not available on Breeze");
	}

	public ILicenseConfig getLicenseConfig() {
		return license;	
	}

	public IAppConfig getAppConfig() {
		return app;
	}

	public ICTIConfig getCTIConfig() {
		throw new SCERuntimeException("CTI Configuration : not available on Breeze");
	}

	public IICCommonConfig getICCommonConfig() {
		throw new SCERuntimeException("IC Common Configuration : not available on Breeze");
	}

	public IICVOXConfig getICVOXConfig() {
		throw new SCERuntimeException("IC VOX Configuration : not available on Breeze");
	}

	public IICVRUSMConfig getICVRUSMConfig() {
		throw new SCERuntimeException("IC VRUSM Configuration : not available on Breeze");
	}

	public IProxySettings getProxySettings() {
		return proxy;
	}

	public IIRConfig getIIRConfig() {
		throw new SCERuntimeException("IR Configuration : not available on Breeze");
	}

	public ICertificateKeystoreConfig getCertificateConfig() {
		return cert;
	}	
}
