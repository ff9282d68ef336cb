/*
 * Keeps a process-wide map from string keys to floats. The map is static and shared, instance
 * methods write to it and static methods read it; reset empties it and drops the instance, so the
 * next getInstance builds a new one.
 */
package com.gartevik.demolisher;

import com.gartevik.demolisher.util.Log2;

import java.util.HashMap;

public class Prefs {

    private static Prefs instance = null;

    private Prefs() {
    }

    private static HashMap<String, Float> values = new HashMap<>();

    /**
     * Calls after the first log a message but still return the same instance.
     */
    public static Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
            return instance;
        }
        Log2.log("Only one instance of Prefs is allowed");
        return instance;
    }

    /**
     * Adds onto any stored value: adding 2 then 3 for one key leaves 5.
     */
    public void addValue(String key, float value) {
        if (Prefs.values.get(key) == null) {
            Prefs.values.put(key, value);
        } else {
            Prefs.values.put(key, Prefs.values.get(key) + value);
        }
    }

    public void setValue(String key, float value) {
        Prefs.values.put(key, value);
    }

    public static Float getValue(String key) {
        return Prefs.values.get(key);
    }

    /**
     * A key that was never stored returns defValue.
     */
    public static Float getValueOrDefault(String key, Float defValue) {
        if (Prefs.values.get(key) != null) {
            return Prefs.values.get(key);
        } else {
            return defValue;
        }
    }

    public void clearValues() {
        Prefs.values.clear();
    }

    public static void reset() {
        Prefs.values.clear();
        Prefs.instance = null;
    }
}
