/*
 * Recycles BigNumber instances through one lazily created libGDX pool. acquire takes a number,
 * building a new one when the pool is empty, and clears its pooled flag. release sets the flag and
 * returns the number to the pool. It throws EmptyStackException if the flag was already set, which
 * stops the same number being released twice.
 */
package com.gartevik.demolisher.util.bignumber;

import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.util.Log2;

import java.util.EmptyStackException;

/**
 * BigNumber pool, we can use it to avoid garbage collection
 */
public class BigNumberPool extends Pool {

    private static BigNumberPool instance = null;

    @Override
    protected Object newObject () {
        return create();
    }

    private static BigNumberPool getInstance() {
        if (instance == null) {
            instance = new BigNumberPool();
        }
        return instance;
    }

    /**
     * Access pool by static method
     * @return obtained number
     */
    public static BigNumber acquire() {
        BigNumber number = (BigNumber) getInstance().obtain();
        // Cleared so that a later release of this number is accepted.
        number.pooled = false;
        return number;
    }

    /**
     * Can be used to free number
     */
    public static void release(BigNumber number) {
        if(number.pooled) {
            Log2.log("AXTUNG, YOU FREED SOMETHING THAT WAS ALREADY FREE");
            throw new EmptyStackException();
        }
        number.pooled = true;
        // The pool resets Poolable objects given back to it, so a released number's mantissa and
        // exponent return to zero.
        getInstance().free(number);
    }

    protected BigNumber create() {
        return new BigNumber();
    }


    public static void disposePool() {
        if (instance != null) {
            // After this, the next acquire builds a fresh pool; numbers already handed out keep
            // their flags.
            instance.clear();
            instance = null;
        }
    }

}
