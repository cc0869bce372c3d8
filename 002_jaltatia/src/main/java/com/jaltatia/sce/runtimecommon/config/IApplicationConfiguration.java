/*
 * Groups one accessor per configuration section: license, CTI, ICVOX, ICVRUSM, IC common, proxy
 * settings, IR, certificate keystore and application settings.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface IApplicationConfiguration {

    public abstract ILicenseConfig getLicenseConfig();

    public abstract ICTIConfig getCTIConfig();

    public abstract IICVOXConfig getICVOXConfig();
    
    public abstract IICVRUSMConfig getICVRUSMConfig();    

    public abstract IICCommonConfig getICCommonConfig();
    
    public abstract IProxySettings getProxySettings();
    
    public abstract IIRConfig getIIRConfig();
    
    public abstract ICertificateKeystoreConfig getCertificateConfig();
    
    public abstract IAppConfig getAppConfig();
}
