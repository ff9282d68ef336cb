/*
 * Tracks which of three fixed-offset slots are taken. acquireSlot hands out and marks a random
 * free one, while occupySlot and release set a slot directly.
 */
package com.gartevik.demolisher.logic.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

public class SpellSlots {
    public HashMap<Slot2, Boolean> slotStates = new HashMap<>();

    public SpellSlots() {
        slotStates.put(Slot2.LEFT, false);
        slotStates.put(Slot2.CENTER, false);
        slotStates.put(Slot2.RIGHT, false);
    }

    // Takes a random free slot, or LEFT when every slot is taken
    public Slot2 acquireSlot() {
        Array<Slot2> tiers = new Array<>();

        for (Slot2 tier : slotStates.keySet()) {
            if (!slotStates.get(tier)) {
                tiers.add(tier);
            }
        }

        Slot2 slot2;

        if (tiers.size > 0) {
            // random(n) is inclusive, so the index spans 0 to size - 1. HashMap order does not
            // matter because the pick is random.
            int index = MathUtils.random(tiers.size - 1);
            slot2 = tiers.get(index);
            slotStates.put(slot2, true);
        } else {
            // With no free slot, LEFT is returned again, so it can be held more than once.
            slotStates.put(Slot2.LEFT, true);
            slot2 = Slot2.LEFT;
        }

        return slot2;
    }

    public void occupySlot(Slot2 tier) {
        slotStates.put(tier, true);
    }

    public void release(Slot2 tier) {
        // A null slot is ignored.
        if (tier != null) {
            slotStates.put(tier, false);
        }
    }

    public enum Slot2 {
        LEFT(80), CENTER(180), RIGHT(280);
        float offset;

        Slot2(float offset) {
            this.offset = offset;
        }

        public float getOffset() {
            return offset;
        }
    }
}
