/*
 * Drives SaveMigrator directly, without a running game. migrate upgrades parsed SaveData and
 * reports whether it changed anything, while migrateJson rewrites the raw save text before it is
 * parsed.
 */
package com.gartevik.demolisher.data.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartevik.demolisher.data.vo.SaveData;

import org.junit.Test;

/**
 * An old save is brought up to data version 4 when it loads: first its text, then the parsed data.
 */
public class SaveMigratorTest {

    @Test
    public void oldChestCodesBecomeChestsOnce() {
        SaveData save = new SaveData();
        save.dataVersion = 1;
        // Codes 0 and 2 are expected to become a basic chest config and a rare chest config, in
        // that order, while the code list is emptied.
        save.chests.add(0);
        save.chests.add(2);
        SaveMigrator migrator = new SaveMigrator();

        assertTrue(migrator.migrate(save));

        assertEquals(4, save.dataVersion);
        assertEquals(0, save.chests.size);
        assertEquals(2, save.chestsConfig.size);
        assertEquals("basic", save.chestsConfig.get(0).getType());
        assertEquals(30, (int) save.chestsConfig.get(0).getParams().get("matQuantity"));
        assertEquals("rare", save.chestsConfig.get(1).getType());
        assertEquals("ui-shop-legendary-chest", save.chestsConfig.get(1).getRegion());
        // Once the save is at version 4, a second pass returns false and adds no more chest
        // configs.
        assertFalse("a current save is left alone", migrator.migrate(save));
        assertEquals(2, save.chestsConfig.size);
    }

    @Test
    public void plainCrystalCountIsWrappedInTheSaveText() {
        SaveMigrator migrator = new SaveMigrator();

        // At version 1 the bare crystal count 45 becomes {data:45}, and the rest of the text keeps
        // its order and values.
        assertEquals("{dataVersion:1,crystals:{data:45},seed:3}",
                migrator.migrateJson("{dataVersion:1,crystals:45,seed:3}"));
        assertEquals("texts of version 0 are left to the data pass",
                "{dataVersion:0,crystals:45,seed:3}", migrator.migrateJson("{dataVersion:0,crystals:45,seed:3}"));
    }
}
