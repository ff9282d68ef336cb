/*
 * Chooses a generator from the chest's type string (basic, rare or custom), hands it the chest's
 * parameters, and returns the map it produces as the rewards.
 */
package com.gartevik.demolisher.logic.chest;

import com.gartevik.demolisher.data.vo.ChestVO;

import java.util.HashMap;

public class ChestRewards {

    public static HashMap<String, Integer> generate(ChestVO chestVO) {
        ChestGenerator chestGenerator = null;

        if(chestVO.getType().equals("basic")) {
            chestGenerator = new BasicChestGenerator();
        } else if(chestVO.getType().equals("rare")) {
            chestGenerator = new RareChestGenerator();
        } else if(chestVO.getType().equals("custom")) {
            chestGenerator = new CustomChestGenerator();
        }

        return chestGenerator.generateRewards(chestVO.getParams());
    }

}
