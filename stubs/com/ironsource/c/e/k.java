// Stand-in for the ironSource mediation SDK (not available here): Placement, a named reward.
package com.ironsource.c.e;

public class k {
    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public k(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String b() {
        return name;
    }

    public String c() {
        return rewardName;
    }

    public int d() {
        return rewardAmount;
    }
}
