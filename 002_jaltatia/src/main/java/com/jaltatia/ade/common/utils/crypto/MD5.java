package com.jaltatia.ade.common.utils.crypto;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * @param string the text to compute the checksum of
	 * @return the MD5 digest of the string's bytes
	 * @throws Exception if the MD5 algorithm is not available
	 */
   public static byte[] createChecksum(final String string) throws Exception {
	   // Uses the platform default charset, so non-ASCII text can hash differently across
	   // machines.
	   byte[] buffer = string.getBytes();
	   MessageDigest complete = MessageDigest.getInstance("MD5");
	   complete.update(buffer, 0, buffer.length);
	   return complete.digest();
	   
   }
   
   public static String getChecksum(final String string) throws Exception {
	   byte[] complete = createChecksum(string);
	   String hash = "";
	   for (int i = 0; i < complete.length; i++) {
		   // Adding 0x100 then dropping the first digit keeps a leading zero: byte 0x0a gives
		   // "10a", then "0a".
		   hash += Integer.toString((complete[i] & 0xff) + 0x100, 16).substring(1);
	   }
	   return hash;
   }
   
}
