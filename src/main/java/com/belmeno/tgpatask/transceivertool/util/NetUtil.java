/*
 * Tells whether a string is an IPv4 address written as four dotted decimal numbers.
 */
package com.belmeno.tgpatask.transceivertool.util;

public class NetUtil {
    /** True for a dotted quad of four decimal numbers, each 0..255. */
    public static boolean isIPv4(String s) {
        if (s == null || !s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : s.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
