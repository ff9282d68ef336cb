/*
 * Parses a guild status JSON object into public fields and hands them out through getters. Numeric
 * values default to -1, so a key absent from the JSON stays recognisable as unset. Values under a
 * nested "guild" object replace the top-level level, exp and max_exp. The presence of that object
 * alone decides inGuild.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public class GuildInfo implements Pool.Poolable {
    protected Array<String> moderators = new Array<>(1);
    protected Array<String> members = new Array<>(1);
    /**
     * -1 marks a value the JSON did not supply; for example, a root without max_count leaves
     * maxCount at -1.
     */
    public int onlineCount = -1;
    public int maxCount = -1;
    public int level = -1;
    public int experience = -1;
    public int maxExperience = -1;
    public boolean cheat;
    public String badge;
    public String description;
    public String owner;
    public boolean inGuild;

    public GuildInfo(JsonValue rootValue) {
        if (rootValue.has("online_count")) {
            onlineCount = rootValue.getInt("online_count");
        }
        if (rootValue.has("max_count")) {
            maxCount = rootValue.getInt("max_count");
        }
        if (rootValue.has("level")) {
            level = rootValue.getInt("level");
        }
        if (rootValue.has("exp")) {
            experience = rootValue.getInt("exp");
        }
        if (rootValue.has("max_exp")) {
            maxExperience = rootValue.getInt("max_exp");
        }
        // The nested values are read after the top-level ones, so a root level of 3 with a guild
        // level of 5 ends as 5.
        if (rootValue.has("guild")) {
            if (rootValue.get("guild").has("level")) {
                level = rootValue.get("guild").getInt("level");
            }
            if (rootValue.get("guild").has("exp")) {
                experience = rootValue.get("guild").getInt("exp");
            }
            if (rootValue.get("guild").has("max_exp")) {
                maxExperience = rootValue.get("guild").getInt("max_exp");
            }

            // These four keys are read without a has check, and libGDX getBoolean and getString by
            // name throw when the key is absent, so the guild object must carry all four.
            cheat = rootValue.get("guild").getBoolean("cheat");
            badge = rootValue.get("guild").getString("badge");

            description = rootValue.get("guild").getString("description");
            owner = rootValue.get("guild").getString("owner");

            // Each array entry is read as a string and appended in JSON order; a missing array
            // leaves its list empty.
            if (rootValue.get("guild").has("moderators")) {
                Iterator<JsonValue> iterator = rootValue.get("guild").get("moderators").iterator();
                while (iterator.hasNext()) {
                    JsonValue node = iterator.next();
                    moderators.add(node.asString());
                }
            }
            if (rootValue.get("guild").has("members")) {
                Iterator<JsonValue> iterator = rootValue.get("guild").get("members").iterator();
                while (iterator.hasNext()) {
                    JsonValue node = iterator.next();
                    members.add(node.asString());
                }
            }

            // inGuild depends only on whether the guild key is present, not on what it contains.
            inGuild = true;
        } else {
            inGuild = false;
        }
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getLevel() {
        return level;
    }

    public int getExperience() {
        return experience;
    }

    public int getMaxExperience() {
        return maxExperience;
    }

    /**
     * Returns the internal array itself, so changes made by the caller alter this object.
     */
    public Array<String> getModerators() {
        return moderators;
    }

    public Array<String> getMembers() {
        return members;
    }

    /**
     * Empty, so a pooled instance keeps every parsed field and list entry.
     */
    @Override
    public void reset() {

    }
}
