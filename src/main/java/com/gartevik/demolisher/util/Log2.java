/*
 * Static logging entry points overloaded for tagged values, depth-indented values and plain text.
 * Callers still build and pass their arguments, but nothing is recorded or printed.
 */
package com.gartevik.demolisher.util;

/**
 * Logging is disabled; all overloads are no-ops.
 */
public class Log2 {

    private final static StringBuilder buffer = new StringBuilder();


    public static void log(String tag, Object subject, String varLabel, float var, String eq, float calc) {
    }


    public static void log(String tag, int depth, String varLabel, float var) {
    }


    public static void log(String tag, Object subject, String varLabel, Object var) {
    }


    public static void log(String whereAmI, Object variable) {
    }

    public static void log(String whereAmI, int variable) {
    }


    public static void log(String whereAmI, String text) {
    }


    public static void log(String whereAmI) {
    }
}
