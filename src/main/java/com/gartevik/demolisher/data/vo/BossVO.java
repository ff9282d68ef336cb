/*
 * Holds a boss's id, animation name, script name, display name and vertical offset, with a getter
 * and setter for each. The constructor sets only the id; the other fields stay null or 0 until
 * their setters are called.
 */
package com.gartevik.demolisher.data.vo;

public class BossVO {
    private String id;

    public BossVO(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnimName() {
        return animName;
    }

    public void setAnimName(String animName) {
        this.animName = animName;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    private String animName;
    private String scriptName;
    private String bossName;

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public String getBossName() {
        return bossName;
    }

    private int offsetY;

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
