/*
 * Holds ten random integers that are drawn at construction and drawn again whenever a
 * RESOURCE_AMOUNT_CHANGED message arrives. The constructor registers the instance with
 * MessageDispatcher, so creating one is enough to subscribe it.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.math.MathUtils;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

/**
 * On global resource change, re-compute random number pool
 *
 */
public class RandomSeeds implements MessageObserver {

    private int seed0;
    private int seed1;
    private int seed2;
    private int seed3;
    private int seed4;
    private int seed5;
    private int seed6;
    private int seed7;
    private int seed8;
    private int seed9;

    public RandomSeeds() {
        MessageDispatcher.register(this);
        reseed();
    }

    private void reseed() {
        // MathUtils.random(int, int) is inclusive at both ends, so each seed lies between 1 and
        // 100000000.
        seed0 = MathUtils.random(1, 100000000);
        seed1 = MathUtils.random(1, 100000000);
        seed2 = MathUtils.random(1, 100000000);
        seed3 = MathUtils.random(1, 100000000);
        seed4 = MathUtils.random(1, 100000000);
        seed5 = MathUtils.random(1, 100000000);
        seed6 = MathUtils.random(1, 100000000);
        seed7 = MathUtils.random(1, 100000000);
        seed8 = MathUtils.random(1, 100000000);
        seed9 = MathUtils.random(1, 100000000);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String messageString, Object object) {
        // Reseeds regardless of the message string or payload.
        reseed();
    }

    @Override
    public MessageMode[] getModes() {
        // Returns an empty array rather than null, so no modes are requested.
        return new MessageMode[0];
    }
}
