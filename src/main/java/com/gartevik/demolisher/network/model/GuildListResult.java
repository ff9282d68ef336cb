/*
 * Poolable guild summary with id, name, badge, level, experience and a member list. reset empties
 * the list, sets the strings to null and sets level and experience to -1.
 */
package com.gartevik.demolisher.network.model;

import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;

public class GuildListResult implements Pool.Poolable {

    private final ArrayList<GuildMemberEntry> members = new ArrayList<>();

    private String guildId;
    private String guildName;
    private String guildBadge;
    private int level;
    private int experience;

    @Override
    public void reset() {
        members.clear();
        guildId = null;
        guildName = null;
        guildBadge = null;
        level = -1;
        experience = -1;
    }
}
