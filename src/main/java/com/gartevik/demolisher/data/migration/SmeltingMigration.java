/*
 * Converts smelting progress to four slots, then repairs the segment placement of every type 1
 * building. The slot step works the same way as the chemistry conversion. Placement then makes
 * three passes over ownedBuildings. The first gives expedition buildings fixed indexes. The second
 * keeps valid, unique indexes and queues invalid or duplicate ones. The third gives each queued
 * building the lowest free segment, or removes it if none is left.
 */
package com.gartevik.demolisher.data.migration;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.RecipeProgressVO;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.logic.building.scripts.RecipeBuildingScript;

public class SmeltingMigration implements SaveMigration {

    @Override
    public void migrate(SaveData data) {
        for (int k = 0; k < data.ownedBuildings.size; k++) {
            BuildingVO b = data.ownedBuildings.get(k);

            if (b.blueprint.equals("smelting_building")) {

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
                    // Two blank slots follow the copied ones, so two stored slots end up as four,
                    // matching slotCount.
                    data_1.slots.add(new RecipeProgressVO());
                    data_1.slots.add(new RecipeProgressVO());


                    b.progressDataDOM = null;
                    b.progressData = data_1;

                }
            }
        }


        for (int i = 0; i < data.ownedBuildings.size; i++) {
            BuildingVO buildingVO = data.ownedBuildings.get(i);
            // Blueprint types come from the running game's save data, not from the save being
            // migrated, so that table must already be loaded.
            BuildingBluePrintVO blueprint = MessageDispatcher.getGame().saveData.buildingData.blueprints.get(buildingVO.blueprint);
            if (blueprint.type == 1) {
                if (buildingVO.blueprint.equals("expedition_building")) {
                    buildingVO.segmentIndex = 4;
                }

                if (buildingVO.blueprint.equals("portal_expedition_building")) {
                    // A portal building placed at 52 keeps that index in the next pass only if
                    // currentSegment is at least 53.
                    buildingVO.segmentIndex = 52;
                }
            }
        }


        Array<Integer> available = new Array<Integer>();
        Array<BuildingVO> buildingsWithoutProperSegmentIndex = new Array<BuildingVO>();

        for (int i = 0; i < data.ownedBuildings.size; i++) {
            BuildingVO buildingVO = data.ownedBuildings.get(i);
            BuildingBluePrintVO blueprint = MessageDispatcher.getGame().saveData.buildingData.blueprints.get(buildingVO.blueprint);
            if (blueprint.type == 1) {

                // An index is kept when it lies between 0 and currentSegment - 1 and no earlier
                // building in list order has claimed it. A later duplicate is queued for
                // reassignment.
                if (!available.contains(buildingVO.segmentIndex, false) && buildingVO.segmentIndex >= 0 && buildingVO.segmentIndex <= data.mineData.currentSegment - 1) {

                    if (buildingVO.blueprint.equals("expedition_building") && buildingVO.segmentIndex != 4) {
                        buildingVO.segmentIndex = 4;
                    } else {

                        available.add(buildingVO.segmentIndex);
                    }
                } else {
                    buildingsWithoutProperSegmentIndex.add(buildingVO);
                }
            }
        }

        // Walking backwards lets removeIndex drop each handled entry without shifting the entries
        // still to visit. Queued buildings keep their old index during the search, so those values
        // also count as occupied.
        for (int t = buildingsWithoutProperSegmentIndex.size - 1; t >= 0; t--) {
            BuildingVO vo = buildingsWithoutProperSegmentIndex.get(t);
            try {
                vo.segmentIndex = findFreeSegment(data);
            } catch (Exception e) {
                // When findFreeSegment throws because every segment is taken, the building is
                // removed from the save.
                data.ownedBuildings.removeValue(vo, true);
            }
            buildingsWithoutProperSegmentIndex.removeIndex(t);
        }

    }

    /**
     * Returns the lowest segment index not taken by a type 1 building.
     */
    private int findFreeSegment(SaveData data) throws Exception {
        // Each time a type 1 building sits on candidate i, i is raised and the scan restarts from
        // the first building. Example: with currentSegment 3 and buildings at 0 and 1, it returns
        // 2. Adding a building at 2 pushes i to 3, and it throws.
        int currentSegment = data.mineData.currentSegment;
        int i = 0;
        while (true) {
            boolean occupied = false;
            for (int j = 0; j < data.ownedBuildings.size; j++) {
                BuildingVO buildingVO2 = data.ownedBuildings.get(j);
                BuildingBluePrintVO blueprint2 = MessageDispatcher.getGame().saveData.buildingData.blueprints.get(buildingVO2.blueprint);
                if (blueprint2.type == 1) {

                    if (i == buildingVO2.segmentIndex) {
                        occupied = true;
                        i++;
                        if (i >= currentSegment) {
                            throw new Exception("All segments are used");
                        }
                        break;
                    }
                }
            }

            if (!occupied) {
                return i;
            }
        }


    }

    @Override
    public String transformText(String text) {
        return text;
    }
}
