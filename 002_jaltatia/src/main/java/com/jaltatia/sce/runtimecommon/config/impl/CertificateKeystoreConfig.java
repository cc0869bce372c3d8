/*
 * Holds the truststore settings (keystore path, password, an external-keystore flag, a certificate
 * warning period in days and an extended name check flag), reads and writes them as a
 * certificateInfo element of a DOM config document, and pushes them into the JVM's global TLS
 * setup. The constructor fills in defaults by looking for a bundled keystore file, first as a
 * classpath resource and then in the folder that Utils reports for SCESession. fromXML overrides
 * those defaults. toXML writes the values and then calls applySystemTruststoreProperties, which
 * sets the javax.net.ssl system properties and installs HTTPS socket factories for both
 * HttpsURLConnection and commons-httpclient.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.ade.common.utils.security.CertificateUtil;
import com.jaltatia.ade.common.utils.security.SSLSocketFactoryHTTPClient;
import com.jaltatia.ade.common.utils.security.SSLSocketFactoryJava;
import com.jaltatia.sce.runtimecommon.Utils;
import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.protocol.Protocol;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CertificateKeystoreConfig implements ICertificateKeystoreConfig,
		IConfigSerialize {
	
	/**
	 * These are the standard JSSE system property names, which the JVM's default SSL context
	 * reads.
	 */
	public static final String PROP_SSL_TRUSTSTORE = "javax.net.ssl.trustStore";
	public static final String PROP_SSL_TRUSTSTORE_PWD = "javax.net.ssl.trustStorePassword";
	public static final String PROP_SSL_TRUSTSTORE_TYPE = "javax.net.ssl.trustStoreType";
	
	/**
	 * Removes only the three properties; the socket factories, hostname verifier and https
	 * Protocol installed by applySystemTruststoreProperties stay in place.
	 */
	public static void clearSystemTruststoreProperties() {
		System.clearProperty( PROP_SSL_TRUSTSTORE );
		System.clearProperty( PROP_SSL_TRUSTSTORE_PWD );
		System.clearProperty( PROP_SSL_TRUSTSTORE_TYPE );
	}

	/**
	 * The leading slash makes Class.getResource search from the classpath root rather than this
	 * class's package. In the folder search it also serves as the path separator when appended to
	 * a directory.
	 */
	private static final String DEFAULT_KEYSTORE = "/trusted_weblm_certs.jks";
	
	private static final String DEFAULT_KEYSTORE_PASSWORD = "password";
	
	//XML elements
	private static final String CERTDATA = "certificateInfo";
	private static final String KEYSTORE_LOC = "keystore";
	private static final String KEYSTORE_PASS = "password";
	private static final String USE_EXTERNAL = "useExternal";
	private static final String VALUE = "value";
	private static final String CERTIFICATE_WARN = "certificateWarning";
	private static final String EXTENDED_NAME_CHECK = "extendednamecheck";
	
	/**
	 * Stays 0 until setCertificateWarning runs; after that it is always within 30 to 60.
	 */
	private int certificateWarning;
	private String location;
	private String password;
	private boolean useExternal;
	private boolean doExtendedCheck = false;

	public CertificateKeystoreConfig() {
		initializeDefaults();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig#getKeystoreLocation()
	 */
	public String getKeystoreLocation() {
	    return location;
	}
		
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig#getCertificateWarning()
	 */
	public int getCertificateWarning() {
	    return certificateWarning;
	}

    /* (non-Javadoc)
	 * @see com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig#getKeystoreLocationURL()
	 */
    public URL getKeystoreLocationURL() {
        URL keystoreURL = null;
        try {
            keystoreURL = new URL("file:///" + getKeystoreLocation());
        }
        catch(MalformedURLException e) {
            throw new RuntimeException("ERROR - getKeyStoreLocationURL : " + e);
        }
        return keystoreURL;
    }

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig#getKeystorePassword()
	 */
	public String getKeystorePassword() {
		return password;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig#useExternalKeystore()
	 */
	public boolean useExternalKeystore() {
		return useExternal;
	}

	/**
	 * @return the doExtendedCheck
	 */
	public boolean doExtendedCheck() {
		return doExtendedCheck;
	}

	public void setKeystoreLocation(String location) {
		this.location = location;
	}

	/**
	 * Certificate warning days will be between 30 and 60, a value
	 * not within this range will cause certificateWarning to be
	 * set at the maximum of 60 days.
	 * @param value
	 */
	public void setCertificateWarning(String value) {
		// Both bounds are inclusive. "45" stays 45, while "10" and "90" both become 60. A
		// non-numeric string throws NumberFormatException out of this method, including when it is
		// called from fromXML.
		this.certificateWarning = Integer.parseInt(value);
		if(this.certificateWarning < 30 || this.certificateWarning > 60) {
			this.certificateWarning = 60;
		}
	}
	
	public void setKeystorePassword(String password) {
		this.password = password;
	}
	
	public void setUseExternalKeystore(boolean useExternal) {
		this.useExternal = useExternal;
	}

	/**
	 * @param extendedNameCheck the doExtendedCheck to set
	 */
	public void setExtendedNameCheck(boolean extendedNameCheck) {
		this.doExtendedCheck = extendedNameCheck;
	}

	private void initializeDefaults() {
		//first we will try to find the default keystore as a resource on the classpath
		URL url = getClass().getResource(DEFAULT_KEYSTORE);
		boolean useExt = false;
		try {
			// A missing resource, or one served from a non-file URL such as a jar entry, cannot be
			// opened as a plain file, so the folder search below is used instead.
			if(url==null || !url.toString().startsWith("file")) {
				useExt = true;
			} else {
				File f = new File(url.getFile());
				// url.getFile keeps percent escapes, so decoding turns a folder named "My%20Certs"
				// back into "My Certs" before the path is stored.
				setKeystoreLocation(URLDecoder.decode(f.getAbsolutePath(), "UTF-8"));
				setKeystorePassword(DEFAULT_KEYSTORE_PASSWORD);
				setUseExternalKeystore(false);
				setCertificateWarning("60");
			}
		}catch(Exception e) {
			useExt = true;
			e.printStackTrace();
		}
		
		//if the keystore could not be found that way then we will
		//try to find it in the same folder as the location of SCESession.
		if(useExt) {
			try {
				Class c = Class.forName("com.jaltatia.sce.runtimecommon.SCESession");
				String name = Utils.getLocation(c);
				if(name!=null) {
					// Cuts the location back to its folder, so "/opt/app/lib/runtime.jar" becomes
					// "/opt/app/lib" and the keystore is looked for at
					// "/opt/app/lib/trusted_weblm_certs.jks". Without a separator the whole name
					// is used as the folder.
					int index = name.lastIndexOf(File.separator);
					if(index!=-1) {
						name = name.substring(0, index);
					}
					File file = new File(name + DEFAULT_KEYSTORE);
					if(file.exists()) {
						setKeystoreLocation(URLDecoder.decode(file.getAbsolutePath(), "UTF-8"));
						setKeystorePassword(DEFAULT_KEYSTORE_PASSWORD);
						setUseExternalKeystore(false);
						useExt = false;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			//if no keystore can be found at all then we will switch that off
			if(useExt) {
				// Empty strings, not null, so toXML still writes the element. Because useExternal
				// is true, applySystemTruststoreProperties takes the non-keystore branch.
				setKeystoreLocation("");
				setKeystorePassword("");
				setUseExternalKeystore(true);
			}
		}
	}
	
	public void fromXML(Document doc) {
		//try and extract certificate information.
    	NodeList itemList = doc.getElementsByTagName(CERTDATA);
    	// Only the first certificateInfo element is read, and only its direct child elements;
    	// unknown names are skipped.
    	if(itemList.getLength()>0) {
        	Element certData = (Element)itemList.item(0);
        	NodeList nl = certData.getChildNodes();
			for(int i=0;i<nl.getLength();i++) {
				Node n = nl.item(i);
				if(n.getNodeType()==Node.ELEMENT_NODE) {
					Element e = (Element)n;
					if(n.getNodeName().equals(USE_EXTERNAL)) {
						// parseBoolean gives true only for "true" in any letter case. A missing
						// attribute reads as "" and gives false.
						setUseExternalKeystore(Boolean.parseBoolean(e.getAttribute(VALUE)));
					} else if(n.getNodeName().equals(KEYSTORE_LOC)) {
						setKeystoreLocation(e.getAttribute(VALUE));
					}else if(n.getNodeName().equals(CERTIFICATE_WARN)) {
						setCertificateWarning(e.getAttribute(VALUE));
					} else if(n.getNodeName().equals(EXTENDED_NAME_CHECK)) {
						setExtendedNameCheck(Boolean.parseBoolean(e.getAttribute(VALUE)));
					} else if(n.getNodeName().equals(KEYSTORE_PASS)) {
	        			try {
							// The decrypted bytes are turned into a String with the platform
							// default charset. If decryption throws, the password set earlier is
							// kept.
							setKeystorePassword(new String(Crypto.decrypt(e.getAttribute(VALUE).getBytes())));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
    	}
    	
    	//in this case we could not load the cert information from xml so we set the defaults.
    	if(getKeystoreLocation()==null) {
    		initializeDefaults();
    	}
	}

	public void toXML(Document doc) {
		// Nothing is written, and no TLS settings are applied, unless both location and password
		// are set.
		if ((this.getKeystoreLocation()!=null)&&(this.getKeystorePassword()!=null)){
			
			// A new certificateInfo element is appended on every call, so two calls on one
			// document leave two elements, and fromXML reads only the first.
			Element attach = ApplicationConfigurationImpl
					.getAttachmentElement(doc);
			Element certData = doc.createElement(CERTDATA);
			attach.appendChild(certData);

			Element child = doc.createElement(USE_EXTERNAL);
			certData.appendChild(child);
			child.setAttribute(VALUE,String.valueOf(this.useExternal));

			child = doc.createElement(KEYSTORE_LOC);
			certData.appendChild(child);
			child.setAttribute(VALUE, this.getKeystoreLocation());

			child = doc.createElement(KEYSTORE_PASS);
			certData.appendChild(child);
			try {
				// Uses the same default charset as fromXML. If encryption throws, the password
				// element is written with no value attribute.
				child.setAttribute(VALUE, new String(Crypto.encrypt(this.getKeystorePassword().getBytes())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			child = doc.createElement(CERTIFICATE_WARN);
			certData.appendChild(child);
			child.setAttribute(VALUE, Integer.toString(this.getCertificateWarning()));
			
			child = doc.createElement(EXTENDED_NAME_CHECK);
			certData.appendChild(child);
			child.setAttribute(VALUE, String.valueOf(this.doExtendedCheck()));

			
			// Saving therefore also changes the process-wide TLS state as a side effect.
			applySystemTruststoreProperties();
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig#applySystemTruststoreProperties()
	 */
	public void applySystemTruststoreProperties() {
		// The keystore branch is taken only for a located, internally managed keystore. The
		// defaults from a failed search (empty strings with useExternal true) go to the other
		// branch.
		if( this.getKeystoreLocation() != null &&
			this.getKeystorePassword() != null &&
			!this.useExternalKeystore() ) {
	        System.setProperty( PROP_SSL_TRUSTSTORE, this.getKeystoreLocation());
	        System.setProperty( PROP_SSL_TRUSTSTORE_PWD, this.getKeystorePassword());
	        System.setProperty( PROP_SSL_TRUSTSTORE_TYPE, CertificateUtil.getKeyStoreType());
	        // The protocol is fixed to TLSv1.2 here, and the keystore URL is built from the stored
	        // location.
	        SSLSocketFactoryJava socketFactory = new SSLSocketFactoryJava(getKeystoreLocationURL(), this.getKeystorePassword(), "TLSv1.2", doExtendedCheck);
	        HttpsURLConnection.setDefaultHostnameVerifier(socketFactory.getHostNameVerifier());
	        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory.getFactory());
	        // Registers https on port 443 globally for commons-httpclient, replacing any earlier
	        // registration.
	        Protocol.registerProtocol("https", new Protocol("https", new SSLSocketFactoryHTTPClient(this.getKeystoreLocationURL(), this.getKeystorePassword(), this.doExtendedCheck), 443));
		}
		else if(!CertificateUtil.isFIPSEnabled()) {
	        SSLSocketFactoryJava socketFactory = new SSLSocketFactoryJava();
	        HttpsURLConnection.setDefaultHostnameVerifier(socketFactory.getHostNameVerifier());
	        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory.getFactory());
	        Protocol.registerProtocol("https", new Protocol("https", new SSLSocketFactoryHTTPClient(), 443));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig#getProtocolForPort()
	 */
	public Protocol getProtocolForPort(String protocol, boolean mutualAuth, int port) {
		Protocol p = null;
		// The returned Protocol is not registered; it uses the given protocol string and port.
		// Only the mutual-auth case loads the configured keystore.
		if(mutualAuth) {
			p = new Protocol("https", new SSLSocketFactoryHTTPClient(this.getKeystoreLocationURL(), this.getKeystorePassword(), protocol, this.doExtendedCheck), port);
		} else {
			p = new Protocol("https", new SSLSocketFactoryHTTPClient(protocol), port);
		}
		return p;
	}
	
}
