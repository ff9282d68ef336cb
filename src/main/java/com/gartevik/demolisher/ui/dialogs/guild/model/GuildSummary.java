/*
 * Holds the short guild record parsed from JSON. Id, name, member count and badge are required
 * keys; level is optional and stays 0 when absent.
 */
package com.gartevik.demolisher.ui.dialogs.guild.model;

import com.badlogic.gdx.utils.JsonValue;

public class GuildSummary {
    protected String id;
    protected String name;
    protected int membersCount;
    protected String badge;
    protected int level;

    public GuildSummary(JsonValue data) {
        this.id = data.getString("id");
        this.name = data.getString("name");
        this.membersCount = data.getInt("members_count");
        this.badge = data.getString("badge");
        if (data.has("level")) {
            this.level = data.getInt("level");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public String getBadge() {
        return badge;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
