/*
 * Uses the chest's parameters directly as its rewards, returning the same map object rather than a
 * copy.
 */
package com.gartevik.demolisher.logic.chest;

import java.util.HashMap;

public class CustomChestGenerator implements ChestGenerator {

    @Override
    public HashMap<String, Integer> generateRewards(HashMap<String, Integer> params) {
        return params;
    }
}
