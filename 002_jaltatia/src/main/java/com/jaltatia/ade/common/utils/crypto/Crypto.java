package com.jaltatia.ade.common.utils.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Simple symmetric encryption/decryption of byte arrays, with the encrypted
 * form Base64 encoded.
 */
public class Crypto {
    /**
     * Key value to use for encrypting using AES
     */
     static final byte[] AESKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Key value to use for encrypting using DES
     */
     static final byte[] DESKey = { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * String value of the algorithm (AES or DES)
     */
    private static String ALGORITHM = "DES";

    /**
     * Key to use to encrypt and decrypt
     */
    private static byte[] key = DESKey;

    /**
     * Encrypts the value passed in using the key.
     *
     * @param   value   Byte array to encrypt
     * @return  Array of byte representing by value of encryption
     */
    public static byte[] encrypt(byte[] value) throws Exception {
		// A bare algorithm name takes the provider's default mode and padding. decrypt must use
		// the same name to reverse the result.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// The key length must match the algorithm: 8 bytes for DES, 16 for AES. Changing ALGORITHM
		// without switching key makes init throw InvalidKeyException.
		SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(value);
        // The result is Base64 text bytes, not raw ciphertext. decrypt expects this form.
        byte[] encodedEncrypted = Base64.encodeBase64(encrypted);

        return encodedEncrypted;
    }

    /**
     * Decrypts the value passed in using the key.
     *
     * @param   value   Byte array to decrypt
     * @return  Array of byte representing by value of decryption
     */
    public static byte[] decrypt(byte[] value) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);

		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        // The Base64 step is undone before decryption, the reverse of the order in encrypt.
        byte[] decoded = Base64.decodeBase64(value);
        // Throws if the input was not produced by encrypt with this algorithm and key, for example
        // with a bad padding or block length.
        byte[] original = cipher.doFinal(decoded);

        return original;
    }
}
