/*
 * Makes 16-byte identifiers filled by java.util.Random and converts them to and from hex text.
 * toString writes 32 lowercase hex digits, and fromString parses pairs of digits in either case
 * back into bytes. equals compares two identifiers byte by byte. main generates 1000 identifiers
 * and logs any duplicate string or any string not 32 characters long.
 */
package com.jaltatia.ade.common.core.utils;

import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class GUID
{
    public static final int LENGTH = 16;


    public static byte [] create()
    {
    	byte[] guid = new byte[LENGTH];
    	// Each call seeds a fresh Random instance.
    	new Random().nextBytes(guid);
		return guid;
    }

    public static byte [] fromString(String guid) 
    {
        // A 31-character string gets a trailing '0', so its last digit becomes the high nibble of
        // the final byte, e.g. "…a" yields 0xa0.
        if(guid.length() == 31)
        {
            guid = guid+'0';            
        }

        byte [] b = new byte[LENGTH];
		int len = guid.length();

	    int offset = 0;
        // Each pair of characters produces one byte; a 32-character string fills offsets 0 through
        // 15.
        for (int i = 0; i < len; i += 2)
		{
			char hichar = guid.charAt(i);
			char lowchar = guid.charAt(i+1);
			
			byte hidata,lodata;
			if (hichar >= '0' && hichar <= '9') {
				hidata = (byte)(hichar - '0');
			} else if (hichar >= 'A' && hichar <= 'F') {
				hidata = (byte)(10 + hichar - 'A');
			} else if (hichar >= 'a' && hichar <= 'f') {
				hidata = (byte)(10 + hichar - 'a');
			} else {
				// A character outside 0-9, A-F and a-f counts as zero, e.g. "g5" yields 0x05.
				hidata = 0;
			}
			
			if (lowchar >= '0' && lowchar <= '9') {
				lodata = (byte)(lowchar - '0');
			} else if (lowchar >= 'A' && lowchar <= 'F') {
				lodata = (byte)(10 + lowchar - 'A');
			} else if (lowchar >= 'a' && lowchar <= 'f') {
				lodata = (byte)(10 + lowchar - 'a');
			} else {
				lodata = 0;
			}

			// The high digit shifts into the top nibble, e.g. "a3" gives (10<<4)|3 = 0xA3, stored
			// as the signed byte -93.
			b[offset] = (byte)((hidata << 4) | lodata);
	        offset++;
		}
		return b;
    }
    
    public static String toString(byte [] guid)
    {
	    StringBuffer sb = new StringBuffer();
	
	    int x = 0;
        // Works in groups of four bytes; bytes past the last full group of four are not written.
        for (int i = 0; i < (guid.length / 4) ; i++)
		{
			// Bytes are masked and each group is padded to eight hex digits, so the result
			// is 32 characters for a 16-byte GUID and fromString reverses it.
			x = (((guid[i*4+0]&0xff)<<24)+((guid[i*4+1]&0xff)<<16)+((guid[i*4+2]&0xff)<< 8)+((guid[i*4+3]&0xff)<<0));				
			sb.append(String.format("%08x", x));
		}
		return sb.toString();
    }


	public static boolean equals(byte [] a, byte [] b)
	{
		// Checks exactly the first LENGTH positions of both arrays.
		for (int i = 0; i < LENGTH; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}
		return true;
	}

	
	public static void main(String [] args)
	{
		Logger log = Logger.getLogger("GUID.TEST");
		
		// Sorted set of every string seen so far, used to detect repeats.
		Set<String> guids = new TreeSet<String>();
		for(int i = 0; i < 1000; i++)
		{
			byte [] byteArray = create();

			String byteString = toString(byteArray);
			if(guids.contains(byteString))
			{
				log.debug("GUID exists! : " + byteString);
			}
			
			guids.add(byteString);
			
			if(byteString.length() != 32)
			{
				log.debug("found bad bytestring!");
				log.debug(byteString);
				for(int j = 0; j < byteArray.length; j++)
				{
					byte b = byteArray[j];
					log.debug("Byte[" + j + "] = " + b + " (in hex: " + Integer.toHexString(b) +")");
				}
				
				log.debug("");
			}		
			
			try
            {
                // Pauses 10 ms between iterations; an interruption is ignored and the loop
                // continues.
                Thread.sleep(10);
            }
            catch(InterruptedException e)
            {
                
            }
		}
		
	}
}
