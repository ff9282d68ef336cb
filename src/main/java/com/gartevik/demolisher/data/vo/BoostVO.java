/*
 * Holds a boost's duration, price, multiplier and localized description, and is built from JSON
 * through the make factory.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.TimeCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BoostVO {

    private int duration;
    private int boostPrice;
    private String description;
    private float multiplier;

    private BoostVO(JsonValue entry) {
        description = processDescription(entry);
        duration = entry.getInt("duration");
        boostPrice = entry.getInt("price");
        multiplier = entry.getFloat("multiplier");
        // processDescription runs again after the numeric fields are read. This second result,
        // built from the real multiplier and duration, is the one kept.
        description = processDescription(entry);
    }

    private String processDescription(JsonValue element) {
        description = element.getString("description");
        // The stored description works as a localization key, filled in with the multiplier and
        // the duration formatted by TimeCache.
        description = MessageDispatcher.localize(description, multiplier, TimeCache.formatLargeDuration(duration));
        return description;
    }

    /**
     * Formats a time given in seconds as GMT text using a SimpleDateFormat pattern. The 1000L
     * factor makes the product a long, so large timestamps do not overflow int.
     */
    public String getTimeFormat(int timestampSeconds, String format) {
        Date date = new Date(timestampSeconds * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat(format); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("GMT")); // give a timezone reference for formatting
        return sdf.format(date);

    }

    public static BoostVO make(JsonValue element) {
        return new BoostVO(element);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBoostPrice(int boostPrice) {
        this.boostPrice = boostPrice;
    }

    public String getDescription() {
        return description;
    }

    public int getBoostPrice() {
        return boostPrice;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getMultiplier() {
        return multiplier;
    }

}
