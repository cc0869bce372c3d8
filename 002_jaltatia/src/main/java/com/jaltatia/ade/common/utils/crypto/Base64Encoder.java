package com.jaltatia.ade.common.utils.crypto;

/**
 * Base64 Encoding
 */
public class Base64Encoder {
    private static final String mappings =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String filler = "=";

    public Base64Encoder() {
    }

    /**
     * Encode array of byte using Base64 method
     *
     * @param contents  Array of byte to encode
     * @return          String based 64 representation of the contents
     */
    public static String encode( final byte[] contents ) {
        // Empty input returns an empty string. Null input throws NullPointerException.
        StringBuffer     result = new StringBuffer();                               // result to return
        for(int i = 0;i < contents.length;i += 3) {
            // 57 input bytes make 19 groups, which is 76 output characters per line, followed by
            // CRLF. No CRLF is added after the last line.
            if (i > 0 && i % 57 == 0) {
                result.append("\r\n");
            }

            // Java bytes are signed, so the mask maps them to 0..255. For example, (byte)0xF0 is
            // -16 before masking.
            int    b1 = 0xFF & contents[i];   // first byte to encode

            int c1 = (b1 & 0xFC) >> 2;        // upper six bits of the first byte
            result.append(mappings.charAt(c1));

            int c2 = ((b1 & 0x03) << 4);   // lower two bits of the first byte, moved to the top of the second sextet

            if (( i + 1 ) < contents.length) {
                int b2 = 0xFF & contents[i + 1];

                c2 |= ((b2 & 0xF0) >> 4);   // add the upper four bits of the second byte

                result.append(mappings.charAt(c2));
            } else {
                // One remaining byte gives two characters plus "==". Two remaining bytes give
                // three characters plus "=".
                result.append(mappings.charAt(c2));
                result.append(filler);
                result.append(filler);

                break;
            }

            // The low four bits survive sign extension, so the 0x0F mask alone is enough. For
            // "Man" (0x4D 0x61 0x6E) the sextets are 19, 22, 5, 46, which encode as "TWFu".
            int c3 = (0x000F & contents[i + 1]) << 2;

            if (( i + 2 ) < contents.length) {
                int    b3 = 0xFF & contents[i + 2];
                c3 |= (( b3 & 0xC0 ) >> 6);
                result.append(mappings.charAt(c3));
            } else {
                result.append(mappings.charAt(c3));
                result.append(filler);
                break;
            }

            int      spart4 = (( 0x00FF & contents[i + 2] ) & 0x3F);
            result.append(mappings.charAt(spart4));
        }

        return result.toString();
    }
}
