/*
 * Holds a player's record parsed from JSON. Every key is optional, so a missing key leaves the
 * field at null, 0 or false. Only the flag and count fields have setters or getters beyond the
 * plain reads, and getUserId returns the "id" value.
 */
package com.gartevik.demolisher.ui.dialogs.guild.model;

import com.badlogic.gdx.utils.JsonValue;

public class PlayerProfile {
    private String id;
    private String name;
    private String guildId;
    private int donated;
    private int nameChanged;
    private boolean cheat;

    public boolean isCheat() {
        return cheat;
    }

    public void setCheat(boolean cheat) {
        this.cheat = cheat;
    }

    public int getCheatCount() {
        return cheatCount;
    }

    /**
     * Filled from "cheat_count" in the JSON constructor and read only through getCheatCount.
     */
    private int cheatCount;

    /**
     * Private, so instances can only be built from JSON here.
     */
    private PlayerProfile() {
    }

    public PlayerProfile(JsonValue data) {
        if (data.has("id")) {
            this.id = data.get("id").asString();
        }
        if (data.has("name")) {
            this.name = data.get("name").asString();
        }
        if (data.has("guild_id")) {
            this.guildId = data.get("guild_id").asString();
        }
        if (data.has("donated")) {
            this.donated = data.get("donated").asInt();
        }
        if (data.has("name_changed")) {
            this.nameChanged = data.get("name_changed").asInt();
        }
        if (data.has("cheat")) {
            this.cheat = data.getBoolean("cheat");
        }
        if (data.has("cheat_count")) {
            this.cheatCount = data.getInt("cheat_count");
        }
    }

    public String getUserId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDonated() {
        return donated;
    }

    public int getNameChanged() {
        return nameChanged;
    }
}
