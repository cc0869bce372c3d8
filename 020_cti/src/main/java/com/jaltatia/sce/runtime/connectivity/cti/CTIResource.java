package com.jaltatia.sce.runtime.connectivity.cti;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.StringTokenizer;

/**
 * {@code CTIResource} holds the T-Server resources for a {@code DD Container}.  It
 * manages all the decryption and retrieval of the classes data.
 *
 */
public class CTIResource {
	/**
	 * Property names for the resource list; CTIResource data uses DELIMITER between its fields.
	 */
	public static final String CTI_NS = "dd.cti";
	public static final String CTI_NAMES = CTI_NS + ".names";
	public static final String DELIMITER = "|";
	
	private String name;
	private String host;
	private String serviceName;
	private String user;
	private String passwd;
	
	/**
	 * Decrypts the stored password; any failure, including a null input, is rethrown as
	 * SCERuntimeException. The platform default charset is used in both directions.
	 */
	private static String decrypt(String str) throws SCERuntimeException {
		try {
			return new String(Crypto.decrypt(str.getBytes()));
		} catch (Exception e) {
			throw new SCERuntimeException("De-cryption Error on TServer password",
					e);
		} 
		
	}
	
	/**
	 * Returns an empty string once the tokens run out, so data with fewer than five fields leaves
	 * the later fields empty instead of throwing.
	 */
	private String getNext(StringTokenizer str) {
		if (str.hasMoreElements()) {
			String token = str.nextToken();
			if (DELIMITER.equals(token)) {
				return "";
			}
			if (str.hasMoreElements()) {
				str.nextToken();
			}
			return token;
		}
		return "";
	}
	
	/**
	 * Constructor class for {@code CTIResource}.
	 * @param data the delimited resource data: name, host, service name, user and encrypted password.
	 * @throws SCERuntimeException if the password cannot be decrypted.
	 */
	public CTIResource(String data) throws SCERuntimeException {
		// The delimiters are returned as tokens so that empty fields, as in "a||b", keep their
		// place and later fields do not shift.
		StringTokenizer str = new StringTokenizer(data, DELIMITER, true);
		
		name=getNext(str);
		host=getNext(str);
		serviceName=getNext(str);
		user=getNext(str);
		// The password is decrypted at construction, so malformed data fails here rather than
		// later on use.
		passwd=decrypt(getNext(str));
	}
	/**
	 * Returns the name.
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the host identifier.
	 * @return Returns the host identifier.
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * Returns the service name.
	 * @return Returns the service name.
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * Returns the user.
	 * @return Returns the user.
	 */
	public String getUser() {
		return user;
	}
	
	/**
	 * Returns the password.
	 * @return Returns the password.
	 */
	public String getPasswd() {
		return passwd;
	}
}
