/*
 * Callbacks for progress with string values, single key-value records and named reports of string
 * maps.
 */
package com.gartevik.demolisher.util;

import java.util.HashMap;

public interface MetricsListener {
    public void onProgress(float progress, HashMap<String, String> values);
    public void onRecord(String key, String value);
    public void onReport(String key, HashMap<String, String> values);
}
