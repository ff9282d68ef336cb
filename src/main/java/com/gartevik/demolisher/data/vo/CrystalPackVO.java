/*
 * Reads one crystal pack element into fields that are never changed afterwards; crystals and cost
 * are required attributes, so a pack missing either makes the constructor throw rather than
 * default.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;

/**
 * A crystal pack for sale: {@code <pack id crystals cost/>}, id = store product id, cost in the
 * store's currency.
 */
public class CrystalPackVO {

    private String id;
    private int crystals;
    /**
     * A float, so fractional prices survive the read.
     */
    private float cost;

    public CrystalPackVO(XmlReader.Element data) {
        id = data.getAttribute("id");
        crystals = data.getIntAttribute("crystals");
        cost = data.getFloatAttribute("cost");
    }

    public String getId() {
        return id;
    }

    public int getCrystals() {
        return crystals;
    }

    public float getCost() {
        return cost;
    }
}
