/*
 * Converts between SWT RGB colours and their toString form, such as "RGB {255, 0, 16}", and turns
 * that text into a six-digit hex string. Parsing reads the three comma-separated numbers between
 * the first braces.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.swt.graphics.RGB;

/**
 * This class can manipulate the conversion of an RGB object into 
 * a string representation and vice versa.
 */
public class RGBColorConverter {

	public static String convertRGBtoString(RGB value){
		if(value == null){
			// A null colour gives an empty string, which convertStringtoRGB turns back into null.
			return "";
		}
		return value.toString();
	}
	
	public static RGB convertStringtoRGB(String value){
		// An empty string or one with no braces gives null. A null argument throws.
		if(value.length() == 0 || value.indexOf('{') == -1 || value.indexOf('}') == -1){
			return null;
		}
		String sub = value.substring(value.indexOf('{') + 1,value.indexOf('}'));
		String[] v = sub.split(",");
		return new RGB(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()));
	}
	
	public static String convertStringtoHex(String value){
		if(value.length() == 0 || value.indexOf('{') == -1 || value.indexOf('}') == -1){
			return null;
		}
		String sub = value.substring(value.indexOf('{') + 1,value.indexOf('}'));
		String[] v = sub.split(",");
		String red = Integer.toHexString(Integer.parseInt(v[0].trim()));
		String green = Integer.toHexString(Integer.parseInt(v[1].trim()));
		String blue = Integer.toHexString(Integer.parseInt(v[2].trim()));
		// Each channel is padded to two digits, so {255, 0, 16} gives "ff", "00", "10", which join
		// to "ff0010".
		red = (red.length() == 1) ? "0" + red : red;
		green = (green.length() == 1) ? "0" + green : green;
		blue = (blue.length() == 1) ? "0" + blue : blue;
		
		return red + green + blue;
	}
}
