/*
 * Adds nothing to PlayerProfile; it parses the same JSON keys.
 */
package com.gartevik.demolisher.ui.dialogs.guild.model;

import com.badlogic.gdx.utils.JsonValue;

public class PlayerProfileItem extends PlayerProfile {
    public PlayerProfileItem(JsonValue data) {
        super(data);
    }
}
