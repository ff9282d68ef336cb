/*
 * Turns the save's numeric chest codes into ChestVO configurations and reshapes the raw crystals
 * value in the save text. migrate maps codes 0, 1 and 2 to preset chests, appends each one to
 * chestsConfig and then empties the old code list. transformText wraps a plain numeric crystals
 * value in a data object.
 */
package com.gartevik.demolisher.data.migration;

import com.gartevik.demolisher.data.save.SaveMigrator;
import com.gartevik.demolisher.data.vo.ChestVO;
import com.gartevik.demolisher.data.vo.SaveData;

import java.util.HashMap;

public class ChestMigration implements SaveMigration {

    @Override
    public void migrate(SaveData data) {
        if (data.chests != null) {
            for (int i = 0; i < data.chests.size; i++) {

                ChestVO chest = new ChestVO();
                if (data.chests.get(i) == 0) {
                    chest.setType("basic");
                    chest.setRegion("ui-shop-basic-chest");
                    HashMap h = new HashMap<String, Integer>();
                    h.put("matQuantity", 30);
                    h.put("rareProb", 5);
                    chest.setParams(h);
                } else if (data.chests.get(i) == 1) {
                    chest.setType("rare");
                    chest.setRegion("ui-shop-rare-chest");
                    HashMap h = new HashMap<String, Integer>();
                    h.put("rareQuantity", 14);
                    chest.setParams(h);
                } else if (data.chests.get(i) == 2) {
                    chest.setType("rare");
                    chest.setRegion("ui-shop-legendary-chest");
                    HashMap h = new HashMap<String, Integer>();
                    h.put("rareQuantity", 30);
                    chest.setParams(h);
                }
                // A code other than 0, 1 or 2 still appends a ChestVO, but with its type, region
                // and params unset.
                data.chestsConfig.add(chest);
            }

            // Because the code list is emptied, running this again adds nothing.
            data.chests.clear();
        }

    }

    @Override
    public String transformText(String text) {
        String crysVal = SaveMigrator.substringBetween(text, "crystals:", ",");

        // The whole value must match: an optional sign, then digits with an optional decimal
        // point, such as 150 or -2.5. Any other value, such as one starting with a brace, fails
        // the pattern and the text is returned unchanged.
        if (crysVal != null && crysVal.matches("[-+]?\\d*\\.?\\d+")) {
            String input = "{data:" + crysVal + "}";
            return SaveMigrator.replaceBetween(text, input, "crystals:", ",");
        }

        return text;
    }
}
