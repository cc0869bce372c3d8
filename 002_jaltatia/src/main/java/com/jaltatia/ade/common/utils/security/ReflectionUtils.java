package com.jaltatia.ade.common.utils.security;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collection;

import sun.security.pkcs.PKCS9Attribute;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.X500Name;

/**
 * ReflectionUtils class is used for invoking internal APIs through reflection,
 * picking the class names that match the running JDK version.
 */
public class ReflectionUtils {

    /**
     * Compared by prefix, so "1.7.0_80" and "1.8.0_292" both match. Versions such as "11.0.2" or
     * "17" match neither.
     */
    private static final String JAVA_VERSION_PROPERTY = "java.version";
    private static final String JAVA_VERSION_7 = "1.7";
    private static final String JAVA_VERSION_8 = "1.8";

    /**
     * Each JDK7/JDK8 pair names the same internal class at its location in each JDK line. Always
     * pass a matching pair to getJDKClassObject.
     */
    public static final String CERT_AND_KEY_GEN_JDK7 = "sun.security.x509.CertAndKeyGen";
    public static final String CERT_AND_KEY_GEN_JDK8 = "sun.security.tools.keytool.CertAndKeyGen";

    public static final String PKCS10_JDK7 = "sun.security.pkcs.PKCS10";
    public static final String PKCS10_JDK8 = "sun.security.pkcs10.PKCS10";

    public static final String PKCS10_ATTRIBUTES_JDK7 = "sun.security.pkcs.PKCS10Attributes";
    public static final String PKCS10_ATTRIBUTES_JDK8 = "sun.security.pkcs10.PKCS10Attributes";

    public static final String PKCS10_ATTRIBUTE_JDK7 = "sun.security.pkcs.PKCS10Attribute";
    public static final String PKCS10_ATTRIBUTE_JDK8 = "sun.security.pkcs10.PKCS10Attribute";

    /**
     * Method names must match the internal classes exactly. A mismatch surfaces as
     * NoSuchMethodException when the method is looked up.
     */
    public static final String CERT_AND_KEY_GEN_GENERATE = "generate";
    public static final String CERT_AND_KEY_GEN_GET_PRIVATE_KEY = "getPrivateKey";
    public static final String CERT_AND_KEY_GEN_GET_SELF_CERTIFICATE = "getSelfCertificate";

    public static final String PKCS10_ENCODE_AND_SIGN = "encodeAndSign";
    public static final String PKCS10_GET_ATTRIBUTES = "getAttributes";
    public static final String PKCS10_GET_SUBJECT_NAME = "getSubjectName";
    public static final String PKCS10_GET_SUBJECT_PUBLIC_KEY_INFO = "getSubjectPublicKeyInfo";
    public static final String PKCS10_PRINT = "print";

    public static final String PKCS10_ATTRIBUTES_GET_ATTRIBUTES = "getAttributes";
    public static final String PKCS10_ATTRIBUTES_SET_ATTRIBUTE = "setAttribute";

    public static final String PKCS10_ATTRIBUTE_GET_ATTRIBUTE_VALUE = "getAttributeValue";

    /**
     * This method returns the class object depending on JDK version
     *
     * @param jdk7ClassName class name for JDK 7
     * @param jdk8ClassName class name for JDK 8
     * @return class object
     * @throws ClassNotFoundException if class not found
     */
    public static Class<?> getJDKClassObject(String jdk7ClassName, String jdk8ClassName) throws ClassNotFoundException {
        Class<?> classObject = null;
        try {
            // Any version that is not "1.7" or "1.8" takes the JDK 8 class name.
            String version = System.getProperty(JAVA_VERSION_PROPERTY);
            if (version.startsWith(JAVA_VERSION_7)) {
                classObject = Class.forName(jdk7ClassName);
            } else if (version.startsWith(JAVA_VERSION_8)) {
                classObject = Class.forName(jdk8ClassName);
            } else {
                // other versions use the JDK 8 class names
                classObject = Class.forName(jdk8ClassName);
            }
        } catch (ClassNotFoundException cnfe) {
            // Only ClassNotFoundException is retried. Other failures from Class.forName propagate
            // unchanged.
            System.out.println("ReflectionUtils::getJDKClassObject ClassNotFoundException:" +
                    cnfe.getMessage());
            //fall back to the JDK 7 class name.
            try {
                classObject = Class.forName(jdk7ClassName);
            } catch (ClassNotFoundException cnfe2) {
                System.out.println("ReflectionUtils::getJDKClassObject ClassNotFoundException:" +
                        cnfe2.getMessage());
                // When both names fail, the caller sees the exception from the JDK 7 lookup, not
                // the first one.
                throw cnfe2;
            }
        }
        return classObject;

    }

    /**
     * This method returns the CertAndKeyGen object
     * @param cakgClass CertAndKeyGen class object
     * @param keyType   Type of key
     * @param keySize   key size
     * @param alogrithm algorithm used
     * @return  CertAndKeyGen object
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object generateCertificateRequest(Class<?> cakgClass, String keyType, int keySize, String alogrithm)
            throws NoSuchMethodException, SecurityException, InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // getConstructor finds only public constructors. The argument order is key type, then
        // algorithm, unlike this method's own parameter order.
        Constructor<?> cakgCons = cakgClass.getConstructor(String.class, String.class);
        Object cakg = cakgCons.newInstance(keyType, alogrithm);
        // getDeclaredMethod searches only this exact class, not superclasses. Because
        // setAccessible is never called, a non-public target fails with IllegalAccessException.
        Method method = cakgClass.getDeclaredMethod(CERT_AND_KEY_GEN_GENERATE, int.class);
        // keySize is boxed here and unboxed by invoke into the int parameter. The returned object
        // has already run generate(keySize), so it can go straight to generatePrivateKey or
        // generateSelfCertificate.
        method.invoke(cakg, keySize);
        return cakg;

    }

    /**
     * This method returns PrivateKey object
     * @param cakgClass CertAndKeyGen class object
     * @param cakg CertAndKeyGen object
     * @return PrivateKey
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static PrivateKey generatePrivateKey(Class<?> cakgClass, Object cakg) throws NoSuchMethodException,
            SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {

        Method method = cakgClass.getDeclaredMethod(CERT_AND_KEY_GEN_GET_PRIVATE_KEY);
        // Exceptions thrown inside the target arrive wrapped in InvocationTargetException. A
        // return value that is not a PrivateKey gives ClassCastException.
        return (PrivateKey) method.invoke(cakg);
    }

    /**
     * This method returns X509Certificate object
     * @param cakgClass CertAndKeyGen class object
     * @param cakg CertAndKeyGen object
     * @param x500Name x500Name
     * @param validity validity
     * @return X509Certificate
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static X509Certificate generateSelfCertificate(Class<?> cakgClass, Object cakg, X500Name x500Name,
                                                          long validity) throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // The signature is resolved with X500Name and primitive long. A target declared with other
        // parameter types is not found.
        Method method = cakgClass.getDeclaredMethod(CERT_AND_KEY_GEN_GET_SELF_CERTIFICATE, X500Name.class, long.class);
        return (X509Certificate) method.invoke(cakg, x500Name, validity);

    }

    /**
     * This method returns the PKCS10 object
     * @param pkcs10Class PKCS10Class object
     * @param publicKey   PublicKey object
     * @return PKCS10
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object getPKCS10Object(Class<?> pkcs10Class, PublicKey publicKey) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Builds a new request around the given public key.
        Constructor<?> pcks10Cons = pkcs10Class.getConstructor(PublicKey.class);
        return pcks10Cons.newInstance(publicKey);
    }

    /**
     * This method returns the PKCS10 object
     * @param pkcs10Class PKCS10Class object
     * @param data   byte[] data
     * @return PKCS10
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object getPKCS10Object(Class<?> pkcs10Class, byte[] data) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Parses an existing request from its encoded bytes. Parsing errors arrive wrapped in
        // InvocationTargetException.
        Constructor<?> pcks10Cons = pkcs10Class.getConstructor(byte[].class);
        return pcks10Cons.newInstance(data);
    }

    /**
     * This method returns the PKCS10Attributes object
     * @param pkcs10Class PKCS10Class object
     * @param pkcs10 PKCS10Class object
     * @return PKCS10Attributes
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object getPKCS10Attributes(Class<?> pkcs10Class, Object pkcs10) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // pkcs10 must be an instance of pkcs10Class, or invoke throws IllegalArgumentException.
        Method method = pkcs10Class.getDeclaredMethod(PKCS10_GET_ATTRIBUTES);
        return method.invoke(pkcs10);
    }

    /**
     * This method sets the PKCS10Attributes object
     *
     * @param pkcs10AttributesClass PKCS10AttributesClass object
     * @param pkcs10AttributeClass  pkcs10AttributeClass object
     * @param pkcs10Attributes      pkcs10Attributes object
     * @param certExtensions        certExtensions
     * @return PKCS10Attributes
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object setPKCS10Attribute(Class<?> pkcs10AttributesClass, Class<?> pkcs10AttributeClass,
                                            Object pkcs10Attributes, CertificateExtensions certExtensions) throws NoSuchMethodException,
            SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        Constructor<?> pcks10AttributeCons = pkcs10AttributeClass.getConstructor(ObjectIdentifier.class,
                Object.class);
        // Wraps the extensions in an attribute tagged with the PKCS#9 extension-request OID.
        Object pkcs10Attribute = pcks10AttributeCons.newInstance(PKCS9Attribute.EXTENSION_REQUEST_OID, certExtensions);
        Method method = pkcs10AttributesClass.getDeclaredMethod(PKCS10_ATTRIBUTES_SET_ATTRIBUTE, String.class, Object.class);
        // The attribute is stored under the key "extensions". If setAttribute is declared void,
        // invoke returns null.
        return method.invoke(pkcs10Attributes, "extensions", pkcs10Attribute);
    }

    /**
     * This method returns the X500Name object
     * @param pkcs10Class PKCS10Class object
     * @param pkcs10 pkcs10 object
     * @return X500Name
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object getPKCS10SubjectName(Class<?> pkcs10Class, Object pkcs10) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = pkcs10Class.getDeclaredMethod(PKCS10_GET_SUBJECT_NAME);
        return method.invoke(pkcs10);
    }

    /**
     * This method returns the PublicKey object
     * @param pkcs10Class PKCS10Class object
     * @param pkcs10 PKCS10Class object
     * @return PublicKey
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static PublicKey getPKCS10SubjectPublicKeyInfo(Class<?> pkcs10Class, Object pkcs10) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = pkcs10Class.getDeclaredMethod(PKCS10_GET_SUBJECT_PUBLIC_KEY_INFO);
        return (PublicKey) method.invoke(pkcs10);
    }

    /**
     * This method returns the Object
     * @param pkcs10Class PKCS10Class object
     * @param pkcs10 PKCS10Class object
     * @return Object
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object pkcs10EncodeAndSign(Class<?> pkcs10Class, Object pkcs10, X500Name x500Name, Signature signature) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Both arguments are passed through as given. The result is whatever encodeAndSign
        // returns, or null if it is declared void.
        Method method = pkcs10Class.getDeclaredMethod(PKCS10_ENCODE_AND_SIGN, X500Name.class, Signature.class);
        return method.invoke(pkcs10, x500Name, signature);
    }

    /**
     * This method prints the PKCS10 object
     * @param pkcs10Class PKCS10Class object
     * @param pkcs10 PKCS10Class object
     * @return result of the print invocation
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static Object pkcs10Print(Class<?> pkcs10Class, Object pkcs10, PrintStream out) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Output goes to the given stream. A void print method makes this return null.
        Method method = pkcs10Class.getDeclaredMethod(PKCS10_PRINT, PrintStream.class);
        return method.invoke(pkcs10, out);
    }

    /**
     * This method returns the PKCS10Attributes object
     * @param pkcs10AttributesClass PKCS10AttributesClass object
     * @param pkcs10Attributes pkcs10AttributesClass object
     * @return Collection<Object>
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    @SuppressWarnings("unchecked")
	public static Collection<Object> getPKCS10AttributesAttributes(Class<?> pkcs10AttributesClass,
                                                                   Object pkcs10Attributes) throws NoSuchMethodException, SecurityException,
            InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = pkcs10AttributesClass.getDeclaredMethod(PKCS10_ATTRIBUTES_GET_ATTRIBUTES);
        // Unchecked cast. The element types are not verified, so a wrong element type shows up
        // only when an element is used. Each element is meant for getPKCS10AttributeValue together
        // with the matching PKCS10Attribute class.
        return (Collection<Object>) method.invoke(pkcs10Attributes);
    }

    /**
     * This method returns the getAttributeValue object
     * @param pkcs10AttributeClass PKCS10Attribute class object
     * @param pkcs10Attribute PKCS10Attribute object
     * @return CertificateExtensions
     * @throws NoSuchMethodException if method not found
     * @throws SecurityException if security exception happens
     * @throws InstantiationException if object cannot be instantiated
     * @throws IllegalAccessException if illegal Access
     * @throws IllegalArgumentException if illegal argument provided
     * @throws InvocationTargetException  if method invocation causes exception
     */
    public static CertificateExtensions getPKCS10AttributeValue(Class<?> pkcs10AttributeClass, Object pkcs10Attribute) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = pkcs10AttributeClass.getDeclaredMethod(PKCS10_ATTRIBUTE_GET_ATTRIBUTE_VALUE);
        // Throws ClassCastException if the attribute value is not a CertificateExtensions.
        return (CertificateExtensions) method.invoke(pkcs10Attribute);
    }

    public static void main(String[] args) {
    }

}
