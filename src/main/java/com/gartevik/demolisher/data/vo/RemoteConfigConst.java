/*
 * One static string map is shared by the whole process. Every typed getter reads the same entry
 * and converts it, so a key can be read as any type.
 */
package com.gartevik.demolisher.data.vo;

import java.util.HashMap;

/**
 * Remote-config constants by key. GameData.load() fills the defaults from the data files; the
 * platform's remote config may put fetched values over them. A missing key reads as 0, false or
 * "".
 */
public class RemoteConfigConst {

    public static final HashMap<String, String> values = new HashMap<>();

    public static String getConstStringValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public static int getConstIntValue(String key) {
        String value = values.get(key);
        // Parsed as a float, then truncated toward zero, so "2.9" reads as 2 and "1e3" as 1000; a
        // non-numeric value throws NumberFormatException.
        return value == null ? 0 : (int) Float.parseFloat(value);
    }

    public static float getConstFloatValue(String key) {
        String value = values.get(key);
        return value == null ? 0 : Float.parseFloat(value);
    }

    public static boolean getConstBooleanValue(String key) {
        // Only "true", in any letter case, gives true.
        return Boolean.parseBoolean(values.get(key));
    }
}
