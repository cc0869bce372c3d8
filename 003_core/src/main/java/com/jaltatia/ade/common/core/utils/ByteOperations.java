package com.jaltatia.ade.common.core.utils;

/**
 * Utility class for common bit/byte operations.
 *
 *
 */
public final class ByteOperations
{
    /**
     * Helpers that read and write ints and shorts at an offset in either byte order; each checks
     * that the array is long enough first.
     */
    public static final int BITS_PER_BYTE = 8;
    public static final int BYTES_PER_WORD = 2;
    public static final int BYTES_PER_SHORT = BYTES_PER_WORD;
    public static final int BYTES_PER_INT = 2 * BYTES_PER_WORD;


    /**
     * Reads an integer from a byte array.
     * @param src Source byte array.
     * @param offset Start position of the data in the byte array.
     * @param littleEndian endian mode.
     * @return The integer read.
     */
    public static final int readIntegerBytes(byte[] src, int offset, boolean littleEndian)
    {
        int i1,i2,i3,i4;

        // Only the upper bound is checked; a negative offset fails later on the array access.
        if (src.length < (offset + BYTES_PER_INT))
        {
            throw new IllegalArgumentException("Byte array too small " + "(length=" + src.length + ") to write the integer at the specified " + "offset (offset=" + offset + ").");
        }
        if (littleEndian)
        {
            // Masking with 0xff stops the sign extension of negative bytes, so 0x80 becomes 128
            // and not -128.
            i1 = 0xff & (int)src[offset++];
            i2 = 0xff & (int)src[offset++];
            i3 = 0xff & (int)src[offset++];
            i4 = 0xff & (int)src[offset++];
            return (i1 | (i2 << 8) | (i3 << 16) | (i4 << 24));
        }
        else
        {
            i1 = 0xff & (int)src[offset++];
            i2 = 0xff & (int)src[offset++];
            i3 = 0xff & (int)src[offset++];
            i4 = 0xff & (int)src[offset++];
            // Big-endian: bytes {0x12,0x34,0x56,0x78} give 0x12345678; little-endian gives
            // 0x78563412.
            return (i4 + (i3 << 8) + (i2 << 16) + (i1 << 24));
        }
    }



    /**
     * Reads a 2-byte (short) value from a byte array.
     * @param src Source byte array.
     * @param offset Start position of the data in the byte array.
     * @param littleEndian endian mode.
     * @return The short read.
     */
    public static final short readShortBytes(byte[] src, int offset, boolean littleEndian)
    {
        int i1,i2;

        if (src.length < (offset + BYTES_PER_SHORT))
        {
            // The message says "integer" even though this is the short reader.
            throw new IllegalArgumentException("Byte array too small " + "(length=" + src.length + ") to write the integer at the specified " + "offset (offset=" + offset + ").");
        }
        if (littleEndian)
        {
            i1 = 0xff & src[offset++];
            i2 = 0xff & src[offset++];
            // The cast keeps the low 16 bits, so bytes {0xFF,0x7F} read little-endian give 0x7FFF
            // = 32767.
            return (short)(i1 | (i2 << 8));
        }
        else
        {
            i1 = 0xff & src[offset++];
            i2 = 0xff & src[offset++];
            return (short)(i2 | (i1 << 8));
        }
    }


    /**
     * Writes an integer into a byte array.
     * @param dest Destination byte array.
     * @param offset Start position of the data in the byte array.
     * @param src The int to write into the array.
     * @param littleEndian endian mode.
     */
    public static final void addIntegerBytes(byte[] dest, int offset, int src, boolean littleEndian)
    {
        if (dest.length < (offset + BYTES_PER_INT))
        {
             throw new IllegalArgumentException("Byte array too small " + "(length=" + dest.length + ") to write the integer at the specified " + "offset (offset=" + offset + ").");
        }
        if (littleEndian)
        {
            // The (byte) cast keeps only the low 8 bits of each shifted value.
            dest[offset++] = (byte)src;
            dest[offset++] = (byte)(src >> 8);
            dest[offset++] = (byte)(src >> 16);
            dest[offset++] = (byte)(src >> 24);
        }
        else
        {
            dest[offset++] = (byte)(src >> 24);
            dest[offset++] = (byte)(src >> 16);
            dest[offset++] = (byte)(src >> 8);
            dest[offset++] = (byte)(src);
        }
    }


    /**
     * Writes a 2-byte short into a byte array.
     * @param dest Destination byte array.
     * @param offset Start position of the data in the byte array.
     * @param src The short to write into the array.
     * @param littleEndian endian mode.
     */
    public static final void addShortBytes(byte[] dest, int offset, short src, boolean littleEndian)
    {
        if (dest.length < (offset + BYTES_PER_SHORT))
        {
             throw new IllegalArgumentException("Byte array too small " + "(length=" + dest.length + ") to write the short at the specified " + "offset (offset=" + offset + ").");
        }
        if (littleEndian)
        {
            dest[offset++] = (byte)src;
            dest[offset++] = (byte)(src >> 8);
        }
        else
        {
            dest[offset++] = (byte)(src >> 8);
            dest[offset++] = (byte)(src);
        }
    }


    /**
     * Compares two byte arrays.
     * @param b1 Byte array 1.
     * @param b2 Byte array 2.
     * @return True if the arrays are exactly the same byte-wise.
     */
    public static final boolean equal(byte[] b1,byte[] b2)
    {
        // Both arrays must be non-null; different lengths mean they are not equal.
        if (b1.length == b2.length)
        {
            for (int ii = 0; ii < b1.length ; ii++)
            {
                if (b1[ii] != b2[ii])
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }
}
