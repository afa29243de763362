/*
 * Null or zero-length counts as empty; text of only spaces does not.
 */
package com.valrovan.sdk.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
