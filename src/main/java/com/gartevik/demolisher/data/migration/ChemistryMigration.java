/*
 * Upgrades saved chemistry buildings to a four-slot recipe progress format. For each
 * chemistry_building that still holds raw progress JSON, it copies each stored slot's quantity and
 * recipe name into a new RecipeProgressData. It then adds two empty slots and puts the new object
 * in place of the raw JSON.
 */
package com.gartevik.demolisher.data.migration;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.RecipeProgressVO;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.logic.building.scripts.RecipeBuildingScript;

public class ChemistryMigration implements SaveMigration {
    @Override
    public void migrate(SaveData data) {
        for (int k = 0; k < data.ownedBuildings.size; k++) {
            BuildingVO b = data.ownedBuildings.get(k);

            if (b.blueprint.equals("chemistry_building")) {

                JsonValue progressData = b.progressDataDOM;
                if (progressData != null) {
                    RecipeBuildingScript.RecipeProgressData data_1 = new RecipeBuildingScript.RecipeProgressData();
                    data_1.slotCount = 4;
                    JsonValue slots = progressData.get("slots");
                    for (JsonValue entry = slots.child; entry != null; entry = entry.next) {
                        RecipeProgressVO vo = new RecipeProgressVO();
                        vo.quantity = entry.getInt("quantity");
                        vo.recipeName = entry.getString("recipeName");
                        data_1.slots.add(vo);
                    }
                    // Two blank slots are added no matter how many were copied. With two stored
                    // slots, the list ends with four entries, matching slotCount.
                    data_1.slots.add(new RecipeProgressVO());
                    data_1.slots.add(new RecipeProgressVO());


                    // Clearing the raw JSON marks the building as converted, so the null check
                    // above skips it on a later pass.
                    b.progressDataDOM = null;
                    b.progressData = data_1;

                }
            }
        }

    }

    @Override
    public String transformText(String text) {
        return null;
    }
}
