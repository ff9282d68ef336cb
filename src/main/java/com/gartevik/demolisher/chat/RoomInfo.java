package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;

/**
 * Poolable description of an event room with event, owner, room id, key, an active flag,
 * per-player scores, a score and a player limit. setPlayerScores keeps the caller's map reference
 * rather than copying it. getScore widens the int score to long. reset is empty, so recycled
 * instances keep their previous values.
 */
public class RoomInfo implements Pool.Poolable {
    public String eventId;
    public String ownerId;
    public String roomId;
    public String key;
    public boolean active;
    public HashMap<String, Integer> playerScores=new HashMap<>();
    private int score;
    private int maxPlayers;

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setPlayerScores(HashMap<String, Integer> scores) {
        this.playerScores = scores;
    }

    public HashMap<String, Integer> getPlayerScores() {
        return playerScores;
    }

    public long getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    @Override
    public void reset() {

    }
}
