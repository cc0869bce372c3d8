/*
 * Answers the certificate keystore settings with fixed values: no external keystore, no URL, no
 * protocol, zero warning and no extended check.
 */
package com.jaltatia.sce.runtimecommon.config.impl.breeze;

import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;

import java.net.URL;

import org.apache.commons.httpclient.protocol.Protocol;

public class CertificateImpl implements ICertificateKeystoreConfig {

	@Override
	public String getKeystoreLocation() {
		// The same fixed text is returned for the location and the password.
		return "Breeze Do not use";
	}

	@Override
	public URL getKeystoreLocationURL() {
		return null;
	}

	@Override
	public String getKeystorePassword() {
		return "Breeze Do not use";
	}

	@Override
	public boolean useExternalKeystore() {
		return false;
	}

	/**
	 * Does nothing, so no system truststore properties are set.
	 */
	@Override
	public void applySystemTruststoreProperties() {		
	}

	@Override
	public int getCertificateWarning() {
		return 0;
	}

	@Override
	public boolean doExtendedCheck() {
		return false;
	}

	@Override
	public Protocol getProtocolForPort(String name, boolean useDefaultCert, int port) {
		return null;
	}
}
