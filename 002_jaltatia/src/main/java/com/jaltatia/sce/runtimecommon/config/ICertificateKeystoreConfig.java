package com.jaltatia.sce.runtimecommon.config;

import java.net.URL;

import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Keystore and certificate settings used for outgoing secure connections.
 */
public interface ICertificateKeystoreConfig {

    /**
     * Returns the location of the keystore.
     */
    String getKeystoreLocation();
    
    /**
     * Returns the location of the keystore as a URL.
     */
    URL getKeystoreLocationURL();

    /**
     * Returns the password of the keystore.
     */
    String getKeystorePassword();

    /**
     * Returns true when an external keystore is being used.
     */
    boolean useExternalKeystore();

    /**
     * Applies the keystore settings to the system truststore properties.
     */
    void applySystemTruststoreProperties();

    /**
     * Certificate warning setting, returned as an integer.
     */
    int getCertificateWarning();

    /**
     * Get flag that tells us whether to do an extended certificate check.
     * @return true if we are to do extended check, otherwise false.
     */
	boolean doExtendedCheck();
	
	
	/**
	 * Get a protocol object that can be used to construct a client
	 * side URL with the given host, port and security level (secure or non-secure).
	 * @param host
	 * @param secure
	 * @param port
	 * @return the protocol for the given host and port.
	 */
	Protocol getProtocolForPort(String host, boolean secure, int port);
}
