/*
 * Holds one mutable static string key, set to "guild".
 */
package com.gartevik.demolisher;

public class GuildConstants {
    public static String guildKey = "guild";
}
