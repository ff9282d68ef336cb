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

    public UpgradeVO(JsonValue data) {
        priceVO = PriceVO.make(data.get("price"));
        upgradeDuration = data.getInt("upgradeDuration", 0);
        config = data.get("config");
    }
}
