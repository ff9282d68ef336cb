/*
 * Plain mutable holder with public fields and no constructor logic; callers fill name, amount and
 * type directly.
 */
package com.gartevik.demolisher.data.vo;

/**
 * One loot drop: an amount of a material, or an explorable item.
 */
public class DropVO {

    public enum DropItemType {
        MATERIAL, EXPLORABLE
    }

    public String name;
    public int amount;
    public DropItemType type;
}
