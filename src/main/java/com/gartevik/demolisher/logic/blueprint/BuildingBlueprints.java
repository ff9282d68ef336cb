/*
 * Loads the building blueprint definitions from the bundled JSON file when constructed, stores
 * them in a map sorted by id, and then builds unlockOrder, a list of those ids ordered by each
 * blueprint's unlockSegment.
 */
package com.gartevik.demolisher.logic.blueprint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BuildingBlueprints {

    /**
     * Keyed by blueprint id. Because this is a TreeMap, iteration runs in ascending id order,
     * which sortByUnlockSegment relies on to break ties.
     */
    public TreeMap<String, BuildingBluePrintVO> blueprints = new TreeMap<String, BuildingBluePrintVO>();

    public com.badlogic.gdx.utils.Array<String> unlockOrder = new com.badlogic.gdx.utils.Array<String>();

    public BuildingBlueprints() {
        loadBlueprints();
    }

    private void loadBlueprints() {
        Json json = new Json();
        JsonReader parser = new JsonReader();
        // Reads the whole file and keeps only the array under the buildings key. Each element is
        // bound to a BuildingBluePrintVO through libGDX Json reflection, and a repeated id
        // overwrites the earlier entry.
        JsonValue data = parser.parse(Gdx.files.internal("json/building_blueprints.json").readString()).get("buildings");
        Iterator<JsonValue> entries = data.iterator();
        while(entries.hasNext()) {
            JsonValue entry = entries.next();
            BuildingBluePrintVO blueprint = json.readValue(BuildingBluePrintVO.class, entry);
            blueprints.put(blueprint.id, blueprint);
        }

        sortByUnlockSegment();
    }

    /**
     * Sorts a copy of the map's entries by unlockSegment and appends their keys to unlockOrder
     * without clearing it first. Collections.sort is stable, so blueprints that share a segment
     * keep ascending id order: b(1), a(1), c(0) give c, a, b.
     */
    public void sortByUnlockSegment() {
        Set<Map.Entry<String, BuildingBluePrintVO>> set = blueprints.entrySet();
        // Convert to a list
        List<Map.Entry<String, BuildingBluePrintVO>> list = new ArrayList<Map.Entry<String, BuildingBluePrintVO>>(set);

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                BuildingBluePrintVO a = ((Map.Entry<String, BuildingBluePrintVO>) o1).getValue();
                BuildingBluePrintVO b = ((Map.Entry<String, BuildingBluePrintVO>) o2).getValue();
                return a.unlockSegment < b.unlockSegment ? -1 : (a.unlockSegment > b.unlockSegment ? 1 : 0);
            }
        });

        for (Map.Entry<String, BuildingBluePrintVO> entry : list) {
            unlockOrder.add(entry.getKey());
        }
    }
}
