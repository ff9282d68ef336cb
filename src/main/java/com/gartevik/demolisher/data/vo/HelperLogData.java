/*
 * Holds a single text string.
 */
package com.gartevik.demolisher.data.vo;

public class HelperLogData {

    public String text;
}
