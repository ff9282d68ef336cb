/*
 * Holds a crystal count plus a random offset that is rerolled on every read or change. The count
 * is the stored total minus the latest offset. JSON writes that count, and read accepts either an
 * object whose first child is the number or a bare number.
 */
package com.gartevik.demolisher.data.crystal;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.util.SecureRandomHelper;

public class CrystalCounter implements Json.Serializable, Comparable {
    private int storedCount;
    private int lastGain;

    public CrystalCounter() {
        rollGain();
    }

    /**
     * Each roll adds a fresh offset on top of the stored total, so storedCount is the count plus
     * lastGain.
     */
    private void rollGain() {
        lastGain = SecureRandomHelper.nextRandomInt();
        storedCount += lastGain;
    }

    private void revertGain() {
        storedCount -= lastGain;
        if (storedCount < 0) {
            storedCount = 0;
        }
    }

    public void addCrystals(int count) {
        revertGain();
        storedCount += count;
        rollGain();
    }

    public int getCount() {
        revertGain();
        rollGain();
        // Example: count 10 with offset 7 stores 17; after the revert to 10, a reroll to offset 3
        // stores 13, and 13 minus 3 returns 10.
        return (storedCount - lastGain < 0 ? 0 : storedCount - lastGain);
    }

    public void write(Json json) {
        json.writeValue("data", getCount());
    }

    public void read(Json json, JsonValue jsonData) {
        if (jsonData.child() != null) {
            addCrystals(jsonData.child().asInt());
        } else {
            addCrystals(jsonData.asInt());
        }
    }

    public int compareAmount(CrystalCounter crystalCounter) {
        int a = getCount();
        int b = crystalCounter.getCount();
        if (a < b) {
            return -1;
        } else if (a == b) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(Object crystalCounter) {
        return compareAmount((CrystalCounter) crystalCounter);
    }
}
