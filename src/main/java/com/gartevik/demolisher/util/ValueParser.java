/*
 * Turns amount text with thousands separators and K or M suffixes into an int.
 */
package com.gartevik.demolisher.util;

public class ValueParser {

    /**
     * Reads an amount written as text: "1500", "1,500", "1.5K" or "2M" (K and M in either case).
     * Null or blank text gives 0.
     */
    public static int parseValue(String value) {
        if (value == null) return 0;
        String text = value.replace(",", "").replace(" ", "");
        if (text.isEmpty()) return 0;
        int multiplier = 1;
        // Example: "1.5K" has suffix K, so the text becomes "1.5" and 1.5 × 1000 rounds to 1500.
        // The same suffix in lower case gives the same result.
        char suffix = Character.toUpperCase(text.charAt(text.length() - 1));
        if (suffix == 'K') multiplier = 1000;
        if (suffix == 'M') multiplier = 1000000;
        if (multiplier > 1) text = text.substring(0, text.length() - 1);
        // Other text, or a bare "K", which leaves an empty string, throws NumberFormatException
        // from parseFloat. Math.round on the float product returns an int.
        return Math.round(Float.parseFloat(text) * multiplier);
    }
}
