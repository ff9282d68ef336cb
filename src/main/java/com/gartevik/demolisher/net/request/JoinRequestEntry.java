/*
 * Plain holder for one join request as parsed by GetJoinRequestsRequest: guild and user ids, a
 * user name, and an optional cheat flag and count.
 */
package com.gartevik.demolisher.net.request;

public class JoinRequestEntry {
    private String guildId;
    private String userId;
    private String userName;
    /**
     * Set only when the reply contains cheat_count, so it otherwise stays 0. The same holds for
     * cheat, which stays false.
     */
    private int cheatCount;
    private boolean cheat;

    public String getGuildId() {
        return guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

   public boolean isCheat() {
        return cheat;
   }

   public int getCheatCount() {
       return cheatCount;
   }

   public void setCheat(boolean value) {
       cheat = value;
   }

   public void setCheatCount(int value) {
       cheatCount = value;
   }
}
