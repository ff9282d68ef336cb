/*
 * Holds ten per-player predicted figures about sessions, purchases, spending and churn, with a
 * check for an all-negative invalid marker and a one-line text dump.
 */
package com.gartevik.demolisher.data.vo.gpgs;

public class PlayerPredictedStats {

    public float averageSessionLength;
    public float churnProbability;
    public int daysSinceLastPlayed;
    public float highSpenderProbability;
    public int numberOfPurchases;
    public int numberOfSessions;
    public float sessionPercentile;
    public float spendPercentile;
    public float spendProbability;
    public float totalSpendNext28Days;

    /**
     * Invalid only when every one of the ten fields is negative; a single non-negative value, such
     * as zero, makes the stats count as valid. Fields start at zero, so a freshly built object is
     * not invalid.
     */
    public boolean isInvalid(){

        return averageSessionLength < 0 &&
                churnProbability < 0 &&
                daysSinceLastPlayed < 0 &&
                highSpenderProbability < 0 &&
                numberOfPurchases < 0 &&
                numberOfSessions < 0 &&
                sessionPercentile < 0 &&
                spendPercentile < 0 &&
                spendProbability < 0 &&
                totalSpendNext28Days < 0;
    }

    @Override
    public String toString() {
        // Builds a single line listing each field name followed by its value, separated by spaces.
        return "Stats: " +
                "averageSessionLength: " + averageSessionLength +
                " churnProbability: " + churnProbability +
                " daysSinceLastPlayed: " + daysSinceLastPlayed +
                " highSpenderProbability: " + highSpenderProbability +
                " numberOfPurchases: " + numberOfPurchases +
                " numberOfSessions: " + numberOfSessions +
                " sessionPercentile: " + sessionPercentile +
                " spendPercentile: " + spendPercentile +
                " spendProbability: " + spendProbability +
                " totalSpendNext28Days: " + totalSpendNext28Days;
    }
}
