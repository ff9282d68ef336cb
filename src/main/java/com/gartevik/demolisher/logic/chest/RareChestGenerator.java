/*
 * Builds a rare chest's rewards by picking five distinct rare items and spreading rareQuantity
 * units across them at random.
 */
package com.gartevik.demolisher.logic.chest;

import com.badlogic.gdx.math.MathUtils;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class RareChestGenerator implements ChestGenerator {

    @Override
    public HashMap<String, Integer> generateRewards(HashMap<String, Integer> params) {
        int rareQuantity = params.get("rareQuantity");

        HashMap<String, Integer> rewards = new HashMap<String, Integer>();

        HashSet<String> raritiesSelected = new HashSet<String>();
        // Keeps drawing until five distinct ids are held, so the rare item pool must offer at
        // least five for this loop to end.
        while(raritiesSelected.size() != 5) {
            raritiesSelected.add(MessageDispatcher.getGame().saveData.getRandomRareItem());
        }

        ArrayList<String> raritiesSelectedArrayList = new ArrayList<String>(raritiesSelected);

        // Each unit picks one of the five uniformly. With rareQuantity 3, at most three items
        // appear, and their counts sum to 3.
        for(int i = 0; i < rareQuantity; i++) {
            String rarity = raritiesSelectedArrayList.get(MathUtils.random(raritiesSelectedArrayList.size() - 1));

            if(rewards.containsKey(rarity)) {
                rewards.put(rarity, rewards.get(rarity) + 1);
            } else {
                rewards.put(rarity, 1);
            }
        }

        return rewards;
    }
}
