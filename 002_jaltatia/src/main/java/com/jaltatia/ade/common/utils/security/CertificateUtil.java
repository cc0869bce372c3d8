/*
 * Manages one keystore file and formats certificate details. The static helpers PEM-encode
 * certificates, build colon-separated hex fingerprints, read subject, issuer, serial and dates,
 * and pick the keystore type from system properties. An instance loads the keystore once at
 * construction, or starts an empty one when the file is absent. The import, delete and
 * key-generation methods change only that in-memory store and set the modified flag. Nothing
 * reaches disk until store() runs, which writes only when the flag is set and then clears it.
 */
package com.jaltatia.ade.common.utils.security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;

import sun.security.x509.X500Name;

public class CertificateUtil {

    public static final String X509_CERT_FACTORY = "X509";
    public static final String X509_CERT_TYPE = "X.509";
    /**
     * Digest names handed to MessageDigest.getInstance by the fingerprint helpers; the standard
     * name SHA selects SHA-1, giving 20 bytes, or 20 hex pairs.
     */
    public static final String MD5_ALGORITHM = "MD5";
    public static final String SHA_ALGORITHM = "SHA";

    public static final String PROP_USERHOME = "user.home";
    public static final String DEFAULT_KEYSTORE_NAME = ".keystore";

    public static final String FIPS_PROVIDER = "BCFIPS";
    public static final String ALGORITHM_DEFAULT = "DEFAULT";

    // System property to specify OD keystore type
    public static final String PROP_JALTATIA_OD_KEYSTORE_TYPE = "com.jaltatia.od.keystore.type";

    // Keystore types supported by Bouncycastle FIPS provider
    public static final String BC_TRUSTSTORE_TYPE = "BCFKS";
    /**
     * Fallback type when neither the type property nor the FIPS flag is set; see getKeyStoreType.
     */
    public static final String DEFAULT_TRUSTSTORE_TYPE = "JKS";

    // System property to indicate whether FIPS is enabled in the OS
    public static final String PROP_JALTATIA_OD_FIPS_ENABLED = "com.jaltatia.od.fips.enabled";

    // ENCODING/DECODING CERTIFICATE HELPERS
    public static String pemEncode(Certificate[] certs) throws IOException, CertificateEncodingException {
        // Each certificate becomes a BEGIN/END block holding its DER bytes in Base64; a null array
        // yields an empty string, since nothing is printed into the buffer.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (certs != null) {
            PrintStream out = new PrintStream(bos);

            for (int i = 0; i < certs.length; i++) {
                Certificate cert = certs[i];
                out.println("-----BEGIN CERTIFICATE-----");

                byte[] b = Base64.encodeBase64(cert.getEncoded());
                // Breaks the Base64 text after every 76 characters: a 1000-character encoding
                // gives 13 full lines and a last line of 12, and println adds the final newline.
                // If the length is an exact multiple of 76, the block ends with an empty line.
                String s = new String(b).replaceAll("(.{76})", "$1\n");
                out.println(s);

                out.println("-----END CERTIFICATE-----");
            }
        }

        return new String(bos.toByteArray());
    }

    /**
     * Hashes the whole byte array with the named digest and prefixes the name, so SHA gives "SHA:
     * " followed by 20 colon-separated pairs; an unknown name throws NoSuchAlgorithmException from
     * getInstance.
     */
    public static String calculateFingerprint(byte[] certBytes, String algorithm)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(certBytes);

        return algorithm + ": " + byteArrayToHexString(md.digest());
    }

    /**
     * Writes each byte as two lowercase hex digits joined by colons; values below 0x10 get a
     * leading 0, so {5, -1} becomes 05:ff. An empty array gives an empty string.
     */
    private static String byteArrayToHexString(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            if (i != 0) {
                sb.append(':');
            }
            // Masking with 0xff turns the signed byte -1 into 255, so it prints as ff rather than
            // a negative number.
            int b = byteArray[i] & 0xff;
            if (b < 0x10) {
                sb.append(0);
            }

            sb.append(Integer.toHexString(b));
        }

        return sb.toString();
    }

    public static String getOwner(X509Certificate xcert) {
        return xcert.getSubjectX500Principal().getName();
    }

    public static String getIssuer(X509Certificate xcert) {
        return xcert.getIssuerX500Principal().getName();
    }

    public static String getSerial(X509Certificate xcert) {
        // BigInteger.toByteArray is two's-complement, so a serial whose top bit is set gains a
        // leading zero byte: 128 prints as 00:80.
        return byteArrayToHexString(xcert.getSerialNumber().toByteArray());
    }

    public static String getValidFrom(X509Certificate xcert) {
        // Date.toString renders in the JVM default time zone.
        return xcert.getNotBefore().toString();
    }

    public static String getValidUntil(X509Certificate xcert) {
        return xcert.getNotAfter().toString();
    }

    /**
     * Both fingerprint helpers hash the certificate's DER encoding from getEncoded.
     */
    public static String getMD5Fingerprint(Certificate cert) throws CertificateEncodingException, NoSuchAlgorithmException {
        return CertificateUtil.calculateFingerprint(cert.getEncoded(), CertificateUtil.MD5_ALGORITHM);
    }

    public static String getSHAFingerprint(Certificate cert) throws CertificateEncodingException, NoSuchAlgorithmException {
        return CertificateUtil.calculateFingerprint(cert.getEncoded(), CertificateUtil.SHA_ALGORITHM);
    }

    // Keystore management methods
    public static String getDefaultKeystorePath() {
        // Default location for the keystore is (user.home)/.keystore
        String user = System.getProperty(PROP_USERHOME);

        return user + File.separator + DEFAULT_KEYSTORE_NAME;
    }

    private final String filePath;
    private final String password;
    /**
     * Loaded once by the constructor; every later read and change goes through this in-memory copy
     * until store() writes it out.
     */
    private KeyStore keystore;
    /**
     * Set by every mutating method and by setKeystoreModified; store() writes only when it is true
     * and clears it only after a successful write.
     */
    private boolean modified;

    public CertificateUtil(String filePath, String password) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        // A null password is refused, but a null path falls back to the default keystore path
        // below.
        if (password == null) {
            throw new IllegalArgumentException("Password cannot be null");
        }

        if (filePath == null) {
            filePath = getDefaultKeystorePath();
        }

        // URL-decodes the path, so "My%20Docs" becomes "My Docs"; a literal + in the path also
        // turns into a space.
        this.filePath = URLDecoder.decode(filePath, "UTF-8");
        this.password = password;

        // The type comes from getKeyStoreType, so an existing file must be in that format or load
        // fails.
        keystore = KeyStore.getInstance(CertificateUtil.getKeyStoreType());
        File file = new File(this.filePath);

        if (file.exists()) {
            FileInputStream fio = null;
            try {
                fio = new FileInputStream(file);
                // A wrong password or a file of another type makes load throw; the finally closes
                // the stream either way.
                keystore.load(fio, password.toCharArray());
            } finally {
                if (fio != null) {
                    fio.close();
                }
            }
        } else {
            // With no file yet, loading from a null stream creates an empty store, so the file
            // first appears when store() runs.
            keystore.load(null, password.toCharArray());
        }
    }

    /**
     * Polled by importFromUrl once, after the download; returning true discards the fetched
     * certificates without touching the store.
     */
    public interface ICancelCallback {
        public boolean isCanceled();
    }

    /**
     * Collects the certificate of every alias, skipping aliases that have none; for a key entry
     * this is the first certificate of its chain. An empty store returns the immutable empty list,
     * so callers must not add to the result.
     */
    public List<Certificate> getCertificates() throws KeyStoreException {
        Enumeration<String> aliases = keystore.aliases();
        if (!aliases.hasMoreElements()) {
            return Collections.emptyList();
        } else {
            List<Certificate> certs = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                Certificate cert = keystore.getCertificate(aliases.nextElement());
                if (cert != null) {
                    certs.add(cert);
                }
            }

            return certs;
        }
    }

    /**
     * Returns aliases in the keystore's enumeration order; as with getCertificates, an empty store
     * gives an immutable empty list.
     */
    public List<String> getCertificateNames() throws KeyStoreException {
        Enumeration<String> aliases = keystore.aliases();
        if (!aliases.hasMoreElements()) {
            return Collections.emptyList();
        } else {
            List<String> names = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                names.add(aliases.nextElement());
            }

            return names;
        }
    }

    /**
     * Returns null when the alias is absent.
     */
    public Certificate getCertificate(String name) throws KeyStoreException {
        return keystore.getCertificate(name);
    }

    public boolean isModified() {
        return modified;
    }

    public boolean certificateAlreadyPresentInStore(Certificate cert) throws CertificateException, KeyStoreException {
        // Compare against every certificate in the keystore, regardless of alias
        List<Certificate> certs = getCertificates();
        for (Certificate c : certs) {
            // Certificate.equals compares encoded forms, so the same certificate stored under a
            // different alias still counts as present.
            if (c.equals(cert)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only after adding the file's certificate under name; it returns false when that
     * certificate is already in the store or when any step fails. An existing trusted-certificate
     * entry with the same alias is replaced.
     */
    public boolean importFromFile(String name, String certPath) throws CertificateException, FileNotFoundException,
            KeyStoreException {
        InputStream inStream = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance(CertificateUtil.X509_CERT_FACTORY);
            inStream = new FileInputStream(certPath);
            // generateCertificate reads one certificate, PEM or DER, from the start of the stream;
            // any further certificates in the file are ignored.
            Certificate cert = cf.generateCertificate(inStream);
            if (certificateAlreadyPresentInStore(cert)) {
                return false;
            }

            keystore.setCertificateEntry(name, cert);
            modified = true;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Close errors are ignored so they cannot change the result already chosen.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public void deleteCertificate(String certName) throws KeyStoreException {
        keystore.deleteEntry(certName);
        modified = true;
    }

    public void store() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // Skips writing when nothing changed since the load or the last successful store.
        if (!modified) {
            return;
        }

        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the existing file before the keystore is written into it.
            fos = new FileOutputStream(filePath);
            keystore.store(fos, password.toCharArray());
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        // Reached only when writing succeeded; if store threw, modified stays true, so a retry
        // writes again.
        modified = false;
    }

    /**
     * Tries two ways to get certificates. First it opens an HTTPS connection and, if the body
     * comes back as a stream, parses one certificate from it. If anything there fails, it does a
     * TLS handshake with the host and returns the peer chain the server sent.
     */
    private Certificate[] retrieveCertificate(String certificateURL)
            throws NoSuchAlgorithmException, IOException, KeyManagementException {
        URL url = new URL(certificateURL);
        String serverAddress = url.getHost();
        int serverPort = url.getPort();
        // getPort returns -1 when the URL names no port, so such a URL uses 443.
        if (serverPort <= 0) {
            serverPort = 443;
        }

        Certificate[] certs = null;
        SSLContext sc = SSLContext.getInstance("TLSv1.2");

        // This trust manager accepts every client and server chain without checking it, so the
        // handshake completes and the certificates can be read even when no local store trusts the
        // server yet.
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        } };

        // Supplies no key managers and the default random source; only the trust managers above
        // are set.
        sc.init(null, trustAllCerts, null);
        SSLSocketFactory factory = sc.getSocketFactory();
        SSLSocket socket = null;
        InputStream stream = null;

        try {
            // try to get the certificate from the provided url
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(factory);
            connection.connect();
            // Only an InputStream result is parsed; anything else throws so that control reaches
            // the fallback.
            Object content = connection.getContent();

            // check to see if the url actually represents a file or not
            if (content instanceof InputStream) {
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                certs = new Certificate[] { cf.generateCertificate((InputStream) content) };
                ((InputStream) content).close();
            } else {
                throw new IllegalStateException("Unknown content type: " + connection.getContentType());
            }
        } catch (Exception e) {
            System.out.println("Error reading content from URL: " + e.getMessage()
                    + ".  Reading host peer certificates as fallback.");

            // if that failed, get the certificates the old fashion way (thru connection handshake)
            socket = (SSLSocket) factory.createSocket(serverAddress, serverPort);
            // Enables TLS 1.2 down to 1.0 on this socket; a version the provider does not support
            // makes this call throw.
            socket.setEnabledProtocols(new String[] { "TLSv1.2", "TLSv1.1", "TLSv1" });
            // Reads wait at most 5000 ms, so the handshake does not hang on a peer that stops
            // answering.
            socket.setSoTimeout(5000);
            socket.startHandshake();

            SSLSession session = socket.getSession();
            // The peer chain starts with the server's own certificate, followed by any CA
            // certificates it sent.
            certs = session.getPeerCertificates();
        } finally {
            if (socket != null) {
                socket.close();
            }
            if (stream != null) {
                stream.close();
            }
        }

        return certs;
    }

    public void importFromUrl(String name, String certificateURL, ICancelCallback callback)
            throws KeyManagementException, NoSuchAlgorithmException, IOException, KeyStoreException {
        // The download happens before the cancel check, so cancelling only prevents the store
        // change, not the network work.
        Certificate[] certs = retrieveCertificate(certificateURL);

        if (callback != null && callback.isCanceled()) {
            return;
        }

        // A null or empty result is reported as a KeyStoreException naming the URL.
        if (certs == null || certs.length == 0) {
            throw new KeyStoreException("No certificates retrieved from url: " + certificateURL);
        }

        // Add the first one as a trusted certificate
        System.out.println("Got " + certs.length + " certificates!");
        // Any other certificates in a handshake chain are dropped; only the first is stored, and
        // it replaces an existing trusted entry with this name.
        keystore.setCertificateEntry(name, certs[0]);
        modified = true;
    }

    public void generateSelfSignedCertificate(String alias, String keyAlgName, int keysize, String sigAlgName,
            String commonName,
            String organizationalUnit, String organization, String city,
            String state, String country, long validity) throws Exception {
        // An existing alias is refused, so this method never overwrites an entry.
        if (keystore.containsAlias(alias)) {
            throw new Exception("Alias <" + alias + "> already exists");
        }

        // default algName is RSA
        if (keyAlgName == null) {
            keyAlgName = "RSA";
        }

        // if keysize was not set, check for EC: key size 256 for EC else set it to 1024
        if (keysize == -1) {
            if ("EC".equalsIgnoreCase(keyAlgName)) {
                keysize = 256;
            } else {
                keysize = 1024;
            }
        }
        // A validity of -1 means 365 days.
        if (validity == -1) {
            validity = 365;
        }

        // Without sigAlgName, the signature algorithm follows the key algorithm, so RSA gives
        // SHA1WithRSA; any other key algorithm with no sigAlgName is rejected.
        if (sigAlgName == null) {
            if ("DSA".equalsIgnoreCase(keyAlgName)) {
                sigAlgName = "SHA1WithDSA";
            } else if ("RSA".equalsIgnoreCase(keyAlgName)) {
                sigAlgName = "SHA1WithRSA";
            } else if ("EC".equalsIgnoreCase(keyAlgName)) {
                sigAlgName = "SHA1withECDSA";
            } else {
                throw new Exception("Cannot derive signature algorithm");
            }
        }

        // The arguments map in order to CN, OU, O, L, ST and C.
        X500Name x500Name = new X500Name(commonName, organizationalUnit, organization,
                city, state, country);

        // validity in days converted to seconds
        validity = validity * 24 * 60 * 60;

        X509Certificate[] chain = new X509Certificate[1];
        // use reflection in order to be compatible with different jvm implementations
        Class<?> cakgClass = null;
        // The two names are the packages where CertAndKeyGen lives in different JDK releases.
        cakgClass = ReflectionUtils.getJDKClassObject("sun.security.x509.CertAndKeyGen", "sun.security.tools.keytool.CertAndKeyGen");
        Object cakg = null;
        PrivateKey privKey = null;

        // The private key and the self-signed certificate are both read from this one cakg object,
        // so the certificate carries the matching public key.
        cakg = ReflectionUtils.generateCertificateRequest(cakgClass, keyAlgName, keysize, sigAlgName);
        privKey = ReflectionUtils.generatePrivateKey(cakgClass, cakg);
        chain[0] = ReflectionUtils.generateSelfCertificate(cakgClass, cakg, x500Name, validity);

        // The key is protected with the keystore password, so the same password opens both the
        // store and this entry.
        keystore.setKeyEntry(alias, privKey, password.toCharArray(), chain);
        modified = true;
    }

    /**
     * Returns the live keystore; changes made through it do not set modified, so callers must call
     * setKeystoreModified before store() writes them.
     */
    public KeyStore getKeystore() {
        return this.keystore;
    }

    public void setKeystoreModified() {
        modified = true;
    }

    public static String getKeyStoreType() {
        // Use keystore type specified in JVM property
        String keyStoreType = System.getProperty(PROP_JALTATIA_OD_KEYSTORE_TYPE);
        // A non-empty type property takes priority over the FIPS flag.
        if (keyStoreType != null && !keyStoreType.isEmpty()) {
            return keyStoreType;
        }

        // By default, if FIPS flag is set, use FIPS compliant BCFKS keystore type,
        // else default to JKS.
        String fipsEnabled = System.getProperty(PROP_JALTATIA_OD_FIPS_ENABLED);
        // "yes" or "true" in any letter case selects BCFKS; any other value, or none, gives JKS.
        if (fipsEnabled != null && (fipsEnabled.equalsIgnoreCase("yes") || fipsEnabled.equalsIgnoreCase("true"))) {
            return BC_TRUSTSTORE_TYPE;
        } else {
            return DEFAULT_TRUSTSTORE_TYPE;
        }
    }

    public static boolean isFIPSEnabled() {
        // return true if FIPS enabled
        String fipsEnabled = System.getProperty(PROP_JALTATIA_OD_FIPS_ENABLED);

        // Uses the same yes/true test as getKeyStoreType but ignores the type property, so it can
        // return true while an explicit type such as JKS is in use.
        if (fipsEnabled != null && (fipsEnabled.equalsIgnoreCase("yes")
                || fipsEnabled.equalsIgnoreCase("true"))) {
            return true;
        } else {
            return false;
        }
    }
}
