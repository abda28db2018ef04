/*
 * True for a string that is neither null nor of length zero.
 */
package com.beltetor.finger.thinutil.StringUtils;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
