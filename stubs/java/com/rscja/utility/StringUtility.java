package com.rscja.utility;

/**
 * Stand-in for the C4000 scanner SDK's string helper.
 */
public class StringUtility {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
