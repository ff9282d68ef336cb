/*
 * Contract for chest reward generators: turn a chest's integer parameters into reward ids mapped
 * to counts.
 */
package com.gartevik.demolisher.logic.chest;

import java.util.HashMap;

public interface ChestGenerator {

    public HashMap<String, Integer> generateRewards(HashMap<String, Integer> params);

}
