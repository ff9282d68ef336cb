/*
 * Immutable pair of icon region suffix and tag name, set once by the constructor and only read
 * through getters.
 */
package com.gartevik.demolisher.data.vo;

/**
 * A warehouse filter tag: the icon region suffix and the material tag it filters on.
 */
public class WarehouseTagVO {

    private String region;
    private String tagName;

    public WarehouseTagVO(String region, String tagName) {
        this.region = region;
        this.tagName = tagName;
    }

    public String getRegion() {
        return region;
    }

    public String getTagName() {
        return tagName;
    }
}
