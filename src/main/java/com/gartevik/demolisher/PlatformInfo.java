/*
 * Stores a platform label that the constructor picks from the screen's width and height.
 */
package com.gartevik.demolisher;

public class PlatformInfo {
    public String platform;

    public PlatformInfo(int width, int height) {
        if (Math.min(width, height) > 1000) {
            platform = "android_mid";
        } else {
            platform = "android_mid";
        }
    }
}
