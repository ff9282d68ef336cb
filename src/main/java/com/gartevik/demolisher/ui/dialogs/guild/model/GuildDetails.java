/*
 * Parses a guild's full record from JSON on top of the summary fields. Description, location, type
 * and owner id are read with getString, which throws in libGDX when a key is absent. Experience,
 * maximum experience and moderators are optional and default to 0, 0 and an empty array.
 */
package com.gartevik.demolisher.ui.dialogs.guild.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class GuildDetails extends GuildSummary {
    protected String type;
    protected String location;
    protected String description;
    protected String ownerId;
    /**
     * Starts empty with capacity 1; setModerators replaces the array reference instead of copying
     * it.
     */
    protected Array<String> moderators = new Array<String>(1);
    protected int exp;
    protected int maxExp;

    public GuildDetails(JsonValue data) {
        super(data);
        this.description = data.getString("description");
        this.location = data.getString("location");
        this.type = data.getString("type");
        this.ownerId = data.getString("owner_id");
        if (data.has("exp")) {
            this.exp = data.getInt("exp");
        }
        if (data.has("max_exp")) {
            this.maxExp = data.getInt("max_exp");
        }
        if (data.has("moderators")) {
            // Appends to the existing array rather than replacing it.
            this.moderators.addAll(data.get("moderators").asStringArray());
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public int getMembersCount() {
        return membersCount;
    }

    public int getExp() {
        return exp;
    }

    public int getMaxExp() {
        return maxExp;
    }

    public Array<String> getModerators() {
        return moderators;
    }

    public void setModerators(Array<String> moderators) {
        this.moderators = moderators;
    }

    public void setMaxExp(int maxExp) {
        this.maxExp = maxExp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }
}
