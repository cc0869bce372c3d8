/*
 * Joins strings with a delimiter and splits delimited text back into an array or a growable list.
 * The array join and the list split each delegate to their sibling method.
 */
package com.jaltatia.ade.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringUtils {

    public static final String COMMA_DELIM = ",";

    public static String toDelimitedString(String[] parts, String delim) {
        return toDelimitedString(Arrays.asList(parts), delim);
    }

    /**
     * The delimiter goes before every part but the first, so ["a","b","c"] with "," gives "a,b,c",
     * and an empty collection gives "".
     */
    public static String toDelimitedString(Collection<String> parts, String delim) {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        for (String part : parts) {
            ++idx;

            if (idx != 1) {
                sb.append(delim);
            }

            sb.append(part);
        }

        return sb.toString();
    }

    public static String[] fromDelimitedString(String delimitedText, String delim) {
        String[] parts;

        // Empty text gives an empty array, since split on "" would return one empty element.
        if (delimitedText.length() == 0) {
            parts = new String[] {};
        } else {
            // split treats delim as a regular expression and drops trailing empty strings.
            parts = delimitedText.split(delim);
        }

        return parts;
    }

    public static Collection<String> fromDelimitedStringCol(String delimitedText, String delim) {
        // Copying into an ArrayList lets callers add or remove items, unlike the fixed-size
        // Arrays.asList view.
        return new ArrayList<String>(Arrays.asList(fromDelimitedString(delimitedText, delim)));
    }
}
