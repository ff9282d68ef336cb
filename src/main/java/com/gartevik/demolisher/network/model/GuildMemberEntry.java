/*
 * Poolable member entry holding a name, a level and an experience value. reset sets the name to
 * null and both numbers to -1.
 */
package com.gartevik.demolisher.network.model;

import com.badlogic.gdx.utils.Pool;

public class GuildMemberEntry implements Pool.Poolable {

    private String memberName;
    private int memberLevel;
    private int memberExperience;

    @Override
    public void reset() {
        memberName = null;
        memberLevel = -1;
        memberExperience = -1;
    }
}
