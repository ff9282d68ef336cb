/*
 * Formats ints with comma grouping; Locale.US keeps the separator a comma on any device locale, so
 * -12500 gives "-12,500".
 */
package com.gartevik.demolisher.util;

import java.util.Locale;

public class NumberFormatter {

    /** Groups thousands for price labels, e.g. 12500 gives "12,500". */
    public static String format(int value) {
        return String.format(Locale.US, "%,d", value);
    }
}
