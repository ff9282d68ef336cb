/*
 * Builds a basic chest's rewards. A scaled number of material units is drawn from the zones
 * reached so far, and at most one rare item is added by a percentage roll backed by a miss-streak
 * counter kept in game data. Game data is then marked dirty and saved.
 */
package com.gartevik.demolisher.logic.chest;

import com.badlogic.gdx.math.MathUtils;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BasicChestGenerator implements ChestGenerator {

    @Override
    public HashMap<String, Integer> generateRewards(HashMap<String, Integer> params) {
        int matQuantity = params.get("matQuantity");
        // rareProb is a percentage compared against a 0 to 100 roll. Above level 10 the quantity
        // is multiplied by level/20 + 2 using integer division, so level 15 doubles it and level
        // 25 triples it.
        int rareProb = params.get("rareProb");

        //scale matQuantity once the progress level is above 10
        if(MessageDispatcher.getGame().gameData.getCurrentLevel() > 10)
            matQuantity = matQuantity * (MessageDispatcher.getGame().gameData.getCurrentLevel() / 20 + 2);

        HashMap<String, Integer> result = new HashMap<String, Integer>();

        //generate Materials
        HashSet<String> materials = new HashSet<String>();
        // Material names from every zone up to and including the current one are merged into a
        // set, so a name shared by several zones counts once. From the second zone on,
        // water-barell also joins the pool.
        int zoneNumber = MessageDispatcher.getGame().getGameLogic().getCurrentZone() + 1;
        for(int i = 0; i < zoneNumber; i++) {
            for(Iterator<String> iterator = MessageDispatcher.getGame().saveData.config.zones.get(i).materialProbabilities.keySet().iterator(); iterator.hasNext();) {
                materials.add(iterator.next());
            }
        }

        if(zoneNumber > 1)
            materials.add("water-barell");

        // select only 4 different materials
        HashSet<String> materialsSelected = new HashSet<String>();
        ArrayList<String> materialsArrayList = new ArrayList<String>(materials);
        // Draws random names until four distinct ones are held, or until every available name is
        // held when fewer than four exist.
        while(!(materialsSelected.size() == 4 || materialsSelected.size() == materials.size())) {
            materialsSelected.add(materialsArrayList.get(MathUtils.random(materials.size() - 1)));
        }

        // Each unit of matQuantity goes to one of the selected names with equal chance, so the
        // counts in result add up to matQuantity.
        for(int i = 0; i < matQuantity; i ++) {
            int index = MathUtils.random(materialsSelected.size() - 1);
            String mat = (String)materialsSelected.toArray()[index];

            if(result.containsKey(mat)) {
                result.put(mat, result.get(mat) + 1);
            } else {
                result.put(mat, 1);
            }
        }

        //generate Rare
        int rand = MathUtils.random(100);
        // MathUtils.random(100) returns 0 to 100 inclusive, so rareProb 20 hits on 20 of the 101
        // possible values.
        if(rand < rareProb) {
            result.put(MessageDispatcher.getGame().saveData.getRandomRareItem(), 1);

            MessageDispatcher.getGame().gameData.resetBasicChanceBad();
        } else {
            // A miss streak that reaches 100/rareProb (integer division, so 5 for rareProb 20)
            // grants the rare item anyway. Every grant resets the streak.
            if(MessageDispatcher.getGame().gameData.getBasicChanceBad() >= (100/rareProb)) {
                result.put(MessageDispatcher.getGame().saveData.getRandomRareItem(), 1);

                MessageDispatcher.getGame().gameData.resetBasicChanceBad();
            } else {
                MessageDispatcher.getGame().gameData.incrementBasicChanceBad();
            }
        }

        // Persists the streak counter change made above.
        MessageDispatcher.getGame().dataSource.markDirty();
        MessageDispatcher.getGame().dataSource.save();

        return result;
    }
}
