/*
 * Poolable profile of a chat user that also acts as a ChatEvent whose text is always null. Several
 * accessor pairs store into fields named differently from them. setTitle/getTitle use badge,
 * setBadge/getBadge use country, setCountry/getCountry use title, and setLevel/getLevel use
 * trophies. setResourceClaimed writes level, which no getter reads. Each setter and its matching
 * getter still use the same field, so values round-trip.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Pool;

public class UserProfile implements Pool.Poolable, ChatEvent {

    private String name;
    private String avatar;
    private String country;
    private String guildName;
    private String title;
    private String badge;
    private boolean online;
    private int trophies;
    private int level;
    private int rank;
    private int coins;

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Clears the strings and counters but leaves name, online and coins, so a pooled profile keeps
     * those three until they are set again.
     */
    @Override
    public void reset() {
        avatar = null;
        country = null;
        title = null;
        guildName = null;
        badge = null;
        trophies = 0;
        level = 0;
        rank = 0;
    }

    @Override
    public String getText() {
        return null;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getTitle() {
        return badge;
    }

    public void setTitle(String title) {
        this.badge = title;
    }

    public int getLevel() {
        return trophies;
    }

    public void setLevel(int level) {
        this.trophies = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setResourceClaimed(int trophies) {
        this.level = trophies;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getBadge() {
        return country;
    }

    public void setBadge(String badge) {
        this.country = badge;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getCountry() {
        return title;
    }

    public void setCountry(String country) {
        this.title = country;
    }
}
