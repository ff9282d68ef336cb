/*
 * Reads one upgrade step from JSON, keeping config as the raw JsonValue so callers read the keys
 * for that level themselves.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.JsonValue;

/**
 * One upgrade step of a building blueprint: its price, its duration in seconds and the
 * building's config at that level (slots, volume, rps, speed, capacity, electricityUsage, ...).
 */
public class UpgradeVO {

    public PriceVO priceVO;
    public int upgradeDuration;
    public JsonValue config;

    /**
     * Reads {"price": {...}, "upgradeDuration": seconds, "config": {...}}; price and duration may
     * be absent (TradeBuildingScript sets them itself).
     */
    public UpgradeVO(JsonValue data) {
        JsonValue price = data.get("price");
        // Without a price key, priceVO is left null rather than becoming an empty price.
        priceVO = price == null ? null : PriceVO.make(price);
        // An absent duration reads as 0.
        upgradeDuration = data.getInt("upgradeDuration", 0);
        config = data.get("config");
    }
}
