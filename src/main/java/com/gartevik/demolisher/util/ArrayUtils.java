/*
 * Joins two String arrays into a new one of combined length. Either array may be empty; a null
 * array throws at its length.
 */
package com.gartevik.demolisher.util;

public class ArrayUtils {

    /** A new array with the elements of first followed by those of second. */
    public static String[] concat(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
