package com.jaltatia.ade.common.utils.security;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * 
 * Returns an SSL Socket Factory for the JDK platform
 *
 */
public interface ISocketFactoryProviderJava
{

    /**
     * Returns the SSLSocketFactory for HTTPS enabled connection
     */
    public SSLSocketFactory getFactory();

    /**
     * Companion to getFactory(): the hostname verifier for the same HTTPS connections.
     */
    public HostnameVerifier getHostNameVerifier();

    /**
     * Sets the keystore to be used by the SSL Socket Factory
     */
    public void setKeystoreUrl(URL keystoreURL);

    /**
     * Sets the keystore password
     */
    public void setKeystorePassword(String password);

    /**
     * Sets the secure version of the protocol for a HTTPS enabled connection
     */
    public void setProtocol(String protocol);

    /**
     * Set together with setProtocol for HTTPS connections.
     */
    public void setSecure(boolean isSecure);
}
