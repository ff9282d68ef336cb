/*
 * Parses one spell element in the constructor and exposes its values read-only. The config child
 * is kept as a raw element so that each spell reads its own parameters from it.
 */
package com.gartevik.demolisher.data.vo.spell;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * A spell or weapon: {@code <spell name title="$K" description="$K" icon cost cooldown
 * unlockLevel><config>...</config></spell>}. cost in spell points, cooldown in seconds; config
 * holds the spell's own parameters (dps, expiration, minDmgPercent, ...).
 */
public class SpellData {

    private String name;
    private String title;
    private String desciption;
    private String icon;
    private int cost;
    private float cooldown;
    private int unlockLevel;
    private XmlReader.Element config;

    public SpellData(XmlReader.Element data) {
        name = data.getAttribute("name");
        title = MessageDispatcher.localize(data.getAttribute("title", ""));
        desciption = MessageDispatcher.localize(data.getAttribute("description", ""));
        // icon stays null when absent, while title and description default to an empty string
        // before they are localized.
        icon = data.getAttribute("icon", null);
        cost = data.getIntAttribute("cost", 0);
        // Read as a float, so a fractional cooldown such as 0.5 seconds is kept. cost and
        // unlockLevel default to 0.
        cooldown = data.getFloatAttribute("cooldown", 0);
        unlockLevel = data.getIntAttribute("unlockLevel", 0);
        // Null when the spell has no config child.
        config = data.getChildByName("config");
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDesciption() {
        return desciption;
    }

    public String getIcon() {
        return icon;
    }

    public int getCost() {
        return cost;
    }

    public float getCooldown() {
        return cooldown;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public XmlReader.Element getConfig() {
        return config;
    }
}
