/*
 * Plain holder pairing a title string with a description string.
 */
package com.gartevik.demolisher.data.vo;

public class NotifiableVo {
    public String title;
    public String description;
}
