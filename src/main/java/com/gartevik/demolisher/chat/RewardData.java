/*
 * Poolable holder of one event reward: timestamp, event name, level, score and a map of reward
 * amounts by key. setEventId stores its value into name. setRewards keeps the caller's map
 * reference instead of copying it, and reset leaves every field as it was.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;

public class RewardData implements Pool.Poolable {

    public long timestamp;
    public String name;
    public int level;
    public int score;
    public HashMap<String, Integer> rewards = new HashMap<>();

    public void setTime(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEventId(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRewards(HashMap<String, Integer> rewards) {
        this.rewards = rewards;
    }

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public HashMap<String, Integer> getRewards() {
        return rewards;
    }

    @Override
    public void reset() {

    }
}
