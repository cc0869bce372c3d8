/*
 * Builds the SSL socket factory and host name verifier used for outgoing connections. Each
 * constructor records the keystore URL, password, protocol and flags, then tries to load a
 * user-provided factory class. If that class loads, getFactory and getHostNameVerifier hand their
 * work to it. Otherwise getFactory builds a new SSLContext on every call. When
 * BreezeUtil.isBreezeHosted() is false, the secure flag picks between a keystore-backed context
 * and an accept-all context. When it is true, the context comes from SSLUtilityFactory using TLS.
 */
package com.jaltatia.ade.common.utils.security;

import com.jaltatia.collaboration.ssl.util.SSLProtocolType;
import com.jaltatia.collaboration.ssl.util.SSLUtilityFactory;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLSocketFactoryJava
{
	public static final String PROTOCOL_SSL = "SSL";
	public static final String PROTOCOL_TLS = "TLSv1.2";
	private URL  keystoreUrl = null;
	private String keystorePassword = null;
	private String protocol = PROTOCOL_TLS;
	/**
	 * Only the constructors that take a protocol alone, or no arguments, set this to false.
	 */
	private boolean secure = true;
	private boolean doExtendedCheck = false;

	/**
	 * Stays null unless loadCustomFactory creates the provider class.
	 */
	ISocketFactoryProviderJava factoryProviderJava = null;
	/**
	 * Accepts every host name. It is returned only when no custom provider was loaded.
	 */
	HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String urlHostName, SSLSession session) {
			return true;
		}
	};

	// Uses a user-provided socket factory when one is on the classpath
	private void loadCustomFactory()
	{
		try
		{
			Class factoryClass = null;
			// If the class is absent, Class.forName throws ClassNotFoundException. The catch below
			// swallows it and the provider stays null.
			factoryClass = Class.forName("com.jaltatia.runtimecommon.UserProvidedSocketFactory");
			if (factoryClass != null)
			{
				// Needs a public no-argument constructor. A failed cast is swallowed before the
				// field is assigned.
				factoryProviderJava = (ISocketFactoryProviderJava)factoryClass.newInstance();

				// These setters run after the field is set. If one of them throws, the provider
				// stays in use with only part of its settings.
				factoryProviderJava.setKeystorePassword(keystorePassword);
				factoryProviderJava.setKeystoreUrl(keystoreUrl);
				factoryProviderJava.setProtocol(protocol);
				factoryProviderJava.setSecure(secure);
			}
		}
		catch(Exception ex)
		{
		}
	}

	public SSLSocketFactoryJava(URL keystore, String keystorePassword, String protocol, boolean doExtendedCheck)
	{
		this.keystoreUrl = keystore;
		this.keystorePassword = keystorePassword;
		this.protocol = protocol;
		this.doExtendedCheck = doExtendedCheck;
		loadCustomFactory();
	}

	/**
	 * The protocol keeps its TLSv1.2 default.
	 */
	public SSLSocketFactoryJava(URL keystore, String keystorePassword, boolean doExtendedCheck)
	{
		this.keystoreUrl = keystore;
		this.keystorePassword = keystorePassword;
		this.doExtendedCheck = doExtendedCheck;
		loadCustomFactory();
	}

	public SSLSocketFactoryJava(URL keystore, String keystorePassword, String protocol)
	{
		this.keystoreUrl = keystore;
		this.keystorePassword = keystorePassword;
		this.protocol = protocol;
		this.doExtendedCheck = false;
		loadCustomFactory();
	}

	public SSLSocketFactoryJava(URL keystore, String keystorePassword)
	{
		this.keystoreUrl = keystore;
		this.keystorePassword = keystorePassword;
		this.doExtendedCheck = false;
		loadCustomFactory();
	}

	/**
	 * There is no keystore, so createSSLContext takes the accept-all path.
	 */
	public SSLSocketFactoryJava(String protocol)
	{
		this.protocol = protocol;
		this.secure = false;
		this.doExtendedCheck = false;
		loadCustomFactory();
	}

	public SSLSocketFactoryJava()
	{
		this.secure = false;
		loadCustomFactory();
	}

	/**
	 * Under FIPS this uses the platform's default trust managers and BCFIPS randomness instead of
	 * the accept-all manager. Any failure becomes a RuntimeException carrying only the exception's
	 * text.
	 */
	private SSLContext getSSLContextTrustAll()
	{
		try
		{
			SSLContext ctx = SSLContext.getInstance(protocol);
			TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public boolean isServerTrusted(X509Certificate[] chain) {
					return true;
				}

				public boolean isClientTrusted(X509Certificate[] chain) {
					return true;
				}

				public boolean checkClientTrusted(X509Certificate[] chain) {
					return true;
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			}};
			if(CertificateUtil.isFIPSEnabled())
			{
				System.out.println("FIPS is enabled.");
				TrustManagerFactory tmfactory  = TrustManagerFactory.getInstance(
						TrustManagerFactory.getDefaultAlgorithm());
				ctx.init(null, tmfactory.getTrustManagers(),
						SecureRandom.getInstance("DEFAULT","BCFIPS"));
			}
			else
				ctx.init(null, trustAllCerts, null);
			return ctx;
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex.toString());
		}
	}

	public SSLContext createSSLContextSecure()
	{
		try
		{
			// With no keystore URL, openStream throws NullPointerException, which is rethrown
			// below as IllegalStateException.
			KeyStore keystore = KeyStore.getInstance(CertificateUtil.getKeyStoreType());
			InputStream is = null;
			try
			{
				is = keystoreUrl.openStream();
				keystore.load(is, keystorePassword.toCharArray());
			}
			finally
			{
				if(is  != null)
				{
					is.close();
				}
			}

			//Initialize the keystore in a KeyManagerFactory
			KeyManagerFactory kmfactory  = KeyManagerFactory.getInstance(
					KeyManagerFactory.getDefaultAlgorithm());
			// The same password unlocks both the store and its key entries.
			kmfactory.init(keystore, keystorePassword.toCharArray());
			KeyManager[] keymanagers = kmfactory.getKeyManagers();

			//Initialize SSLContext
			SSLContext sslcontext = SSLContext.getInstance(protocol);

			//Set the trustmanager
			TrustManagerFactory tmfactory  = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			// The keystore that holds the client keys also serves as the trust store.
			tmfactory.init(keystore);
			TrustManager[] trustmanagers = tmfactory.getTrustManagers();

			if(CertificateUtil.isFIPSEnabled())
			{
				System.out.println("FIPS is enabled.");
				sslcontext.init(keymanagers, trustmanagers,
						SecureRandom.getInstance("DEFAULT","BCFIPS"));
			}
			else
			{
				// Wraps each extended trust manager so name checks use doExtendedCheck. This
				// happens only outside FIPS mode.
				for (int i = 0; i < trustmanagers.length; i++) {
					if (trustmanagers[i] instanceof X509ExtendedTrustManager)
					{
						NameValidatingTrustManager myTm =  new NameValidatingTrustManager((X509ExtendedTrustManager)trustmanagers[i], doExtendedCheck);
						trustmanagers[i] = myTm;
					}
				}
				sslcontext.init(keymanagers, trustmanagers, new SecureRandom());
			}
			return sslcontext;
		}
		catch(Exception ex)
		{
			// Only the message is kept; the original exception and its stack trace are dropped.
			throw new IllegalStateException(ex.getMessage());
		}
	}

	public SSLContext createSSLContext()
	{
		if (!BreezeUtil.isBreezeHosted())
		{
			if (secure)
				return createSSLContextSecure();
			else
				return getSSLContextTrustAll();
		}
		else
		{
			SSLContext ctx = null;
			try
			{
				// A failure here is swallowed and null is returned. getFactory then throws
				// NullPointerException at sc.getSocketFactory().
				ctx = SSLUtilityFactory.createSSLContext(SSLProtocolType.TLS);
			}
			catch(Exception ex)
			{

			}
			return ctx;
		}
	}

	public HostnameVerifier getHostNameVerifier()
	{
		if ( factoryProviderJava != null )
			return factoryProviderJava.getHostNameVerifier();
		return hostnameVerifier;
	}

	/**
	 * Nothing is cached, so each call without a provider reloads the keystore and builds a new
	 * context.
	 */
	public SSLSocketFactory getFactory()
	{
		if ( factoryProviderJava != null )
			return factoryProviderJava.getFactory();
		SSLContext sc = createSSLContext();
		return sc.getSocketFactory();
	}
}
