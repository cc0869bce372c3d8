/*
 * Creates a self-signed key pair and certificate and stores them as a new key entry in the
 * keystore that a CertificateUtil holds. generateSelfSignedCertificate fills in defaults for
 * algorithm, key size, validity and signature algorithm, then builds the key and certificate
 * through ReflectionUtils using a CertAndKeyGen class it looks up. When a subject-alternative-name
 * string is given, getSanInfo turns it into an extension and the certificate is re-signed with it.
 * The keystore is then flagged as modified.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.ade.common.utils.security.CertificateUtil;
import com.jaltatia.ade.common.utils.security.ReflectionUtils;

import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import sun.security.x509.CertificateExtensions;
import sun.security.x509.DNSName;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.IPAddressName;
import sun.security.x509.SubjectAlternativeNameExtension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

@SuppressWarnings("restriction")
public class CertSign {

   /**
    * Builds a SubjectAlternativeName extension from tokens split on comma or semicolon, each of
    * the form key:value; for example "DNS:a;DNS:b" gives two DNS names. Keys other than DNS or IP,
    * and tokens with no colon or with a colon first, are skipped. Returns null when no name was
    * collected, so callers must check for it.
    */
   private static CertificateExtensions getSanInfo(String info)throws IOException{
	    CertificateExtensions ext = new CertificateExtensions();
		StringTokenizer tokenizer = new StringTokenizer(info, ",;");
		GeneralNames generalNames = new GeneralNames();
		GeneralName generalName = null;

		while (tokenizer.hasMoreTokens()) {
			String name = tokenizer.nextToken();

			int idx = name.indexOf(":");
			if (idx > 0) {
				String key = name.substring(0, idx);
				String value = name.substring(idx + 1);
				

				if (key.equalsIgnoreCase("DNS")) {
					generalName = new GeneralName(new DNSName(value));
				} else if (key.equalsIgnoreCase("IP")) {
					generalName = new GeneralName(new IPAddressName(value));
				} 
			}

			if (generalName != null) {
				generalNames.add(generalName);
			}
			// Reset for each token so that a skipped token does not add the previous token's name
			// again.
			generalName = null;
		}
		
		if(generalNames.size() > 0)
		{
			ext.set("SubjectAlternativeName",  new SubjectAlternativeNameExtension(false,generalNames));
			return ext;
		}
		return null;
		
		
    }
    public static void generateSelfSignedCertificate(CertificateUtil certUtil, 
            CertificateKeystoreConfig certConfig,
            String alias,
            String keyAlgName,
            int keysize,
            String sigAlgName,
            String commonName,
            String organizationalUnit,
            String organization,
            String city,
            String state,
            String country,
            long validity,
            String san
            ) throws Exception
    {
    	KeyStore keystore = certUtil.getKeystore();
    
        // An existing alias is never overwritten; the call fails before any key is generated.
        if (keystore.containsAlias(alias)){
            throw new Exception("Alias <" + alias + "> already exists");
        }


        if (keyAlgName == null) {
            keyAlgName = "RSA";
        }

        // A key size of -1 means "use the default": 256 for EC, 2048 for every other key
        // algorithm.
        if (keysize == -1){
            if ("EC".equalsIgnoreCase(keyAlgName)){
                keysize = 256;
            }else{
                keysize = 2048;
            }
        }

        // A validity of -1 means 365 days, which the next step turns into 31,536,000 seconds.
        if (validity == -1){
            validity = 365;
        }

        // With no signature algorithm given, only DSA, RSA and EC keys get a derived one; any
        // other key algorithm throws.
        if (sigAlgName == null) {
            if ("DSA".equalsIgnoreCase(keyAlgName)){
                sigAlgName = "SHA256WithDSA";
            }else if ("RSA".equalsIgnoreCase(keyAlgName)){
                sigAlgName = "SHA256WithRSA";
            }else if ("EC".equalsIgnoreCase(keyAlgName)){
                sigAlgName = "SHA256withECDSA";
            }else {
                throw  new Exception("Cannot derive signature algorithm");
            }
        }

        X500Name x500Name = new X500Name(commonName, organizationalUnit, organization, city, state, country);

        // convert validity from days to seconds
        validity = validity * 24 * 60 * 60;

        X509Certificate[] chain = new X509Certificate[1];

        Class<?> cakgClass = null;
        // Two candidate class names are passed so that CertAndKeyGen can be resolved under either
        // package.
        cakgClass = ReflectionUtils.getJDKClassObject("sun.security.x509.CertAndKeyGen", "sun.security.tools.keytool.CertAndKeyGen");

        Object cakg=null;
        PrivateKey privKey = null;

        cakg = ReflectionUtils.generateCertificateRequest(cakgClass, keyAlgName, keysize, sigAlgName);
        privKey = ReflectionUtils.generatePrivateKey(cakgClass, cakg);
        chain[0] = ReflectionUtils.generateSelfCertificate(cakgClass, cakg, x500Name, validity);
        // The certificate is re-parsed to reach its info, the extensions are set, and it is signed
        // again with the same private key and algorithm. If getSanInfo returns null, it is still
        // re-signed with unchanged info.
        if(san != null && san.length() > 0)
        {
        	X509Certificate selfSigned = chain[0];
            byte[] encoded = selfSigned.getEncoded();
            X509CertImpl certImpl = new X509CertImpl (encoded);
            X509CertInfo certInfo = (X509CertInfo) certImpl.get("x509.info");
			CertificateExtensions ext = getSanInfo(san);
			if (ext != null)
				certInfo.set("extensions", ext);
			
			X509CertImpl cert = new X509CertImpl (certInfo);
			cert.sign (privKey, sigAlgName);
			chain[0] = cert;
        
        
        }
        
        String password =  certConfig.getKeystorePassword();
        // The key is protected with the keystore password from certConfig and stored with the
        // one-certificate chain.
        keystore.setKeyEntry(alias, privKey, password.toCharArray(), chain);
        certUtil.setKeystoreModified();
    }
}
