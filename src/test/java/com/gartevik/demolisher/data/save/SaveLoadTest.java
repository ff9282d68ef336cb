/*
 * Builds plain-text saves with a chosen data version, clock offset and intro flag, stores them
 * where the game keeps its save, and checks what loading makes of them. The class setup writes an
 * encrypted version-1 save before the shared desktop game starts, so the first test sees the
 * game's own start-up load. The other tests make new SaveManager instances inside
 * DesktopGame.call, on the game thread, reading and writing the same preference key that the start
 * uses. The class teardown resets the game so the next test class starts in a new preferences
 * folder.
 */
package com.gartevik.demolisher.data.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.util.AesCrypto;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loading a save as the game starts: decrypted, brought up to data version 4 and checked against
 * the clock; then the rules of that load and of writing the save.
 */
public class SaveLoadTest {
    /**
     * Milliseconds in one minute, so the offsets below read as minutes ahead of the clock.
     */
    private static final long MINUTE = 60 * 1000;
    private static MainGame game;

    /**
     * Save text in the game's loose JSON form. lastSaved is the current time plus aheadOfClock, so
     * a positive offset puts the save in the future. The single chest code and the one deployed
     * building give migration and loading real data to work on.
     */
    private static String save(int dataVersion, long aheadOfClock, int wrongTimeCount, boolean introShown) {
        return "{dataVersion:" + dataVersion + ",seed:7,introShown:" + introShown + ",tutorialState:5,crystals:45,chests:[0],"
                + "lastSaved:" + (System.currentTimeMillis() + aheadOfClock) + ",wrongTimeCount:" + wrongTimeCount + ","
                + "ownedBuildings:[{blueprint:main_floor,currentLevel:0,segmentIndex:0,floor:0,progressData:null,uID:a1,"
                + "isDeployed:true,isUpgrading:false,isBoostActive:false}]}";
    }

    @BeforeClass
    public static void startOnAnOldSave() throws Exception {
        // This is written before DesktopGame.game(), so the very first start reads it: a version-1
        // save that is 45 minutes ahead, was already counted once and has the intro shown.
        DesktopGame.writePreference("Demolisher", "Demolisher Preferences", AesCrypto.encrypt(save(1, 45 * MINUTE, 1, true)));
        game = DesktopGame.game();
    }

    @AfterClass
    public static void stop() throws Exception {
        DesktopGame.reset();
    }

    @Test
    public void anOldEncryptedSaveIsMigratedAndItsClockChecked() throws Exception {
        SaveData loaded = game.dataSource.getSaveData();
        assertEquals(4, loaded.dataVersion);
        assertEquals(7, loaded.seed);
        assertEquals(45, (int) DesktopGame.call(() -> game.gameData.getCrystals()));
        assertEquals("basic", loaded.chestsConfig.get(0).getType());
        // The one earlier count plus this 45-minute lead makes 2, which is also the count at which
        // the next assertion expects the cheater flag.
        assertEquals("a save 45 minutes ahead counts", 2, loaded.wrongTimeCount);
        assertTrue(loaded.isCheater);
        assertTrue(game.gameData.isIntroShown());
    }

    /** A new SaveManager on the given save text, as the start makes one. */
    private static SaveData load(String text) throws Exception {
        // Runs on the game thread, which owns Gdx preferences and SaveManager. The text is put but
        // not flushed, and the new manager reads it back from the same Preferences object.
        return DesktopGame.call(() -> {
            Gdx.app.getPreferences("Demolisher").putString("Demolisher Preferences", text);
            return new SaveManager(game).getSaveData();
        });
    }

    @Test
    public void onlyWholeMinutesPastHalfAnHourAheadCountAndTwoMakeACheater() throws Exception {
        // A lead of 30 minutes 50 seconds is still only 30 whole minutes, so nothing is counted. A
        // lead of 31 minutes 5 seconds is past the half hour and adds one.
        SaveData save = load(save(4, 30 * MINUTE + 50 * 1000, 0, true));
        assertEquals(0, save.wrongTimeCount);
        save = load(save(4, 31 * MINUTE + 5000, 0, true));
        assertEquals(1, save.wrongTimeCount);
        assertFalse(save.isCheater);
        // With two already counted, even a 5-minute lead marks a cheater. A save 5 minutes behind
        // the clock does not, even with one counted.
        save = load(save(4, 5 * MINUTE, 2, true));
        assertTrue("any save ahead once two were counted", save.isCheater);
        save = load(save(4, -5 * MINUTE, 1, true));
        assertFalse(save.isCheater);
    }

    @Test
    public void nothingIsWrittenBeforeTheIntroIsShownAndEverySaveWritesAfter() throws Exception {
        // Each check becomes a word, so the whole sequence runs in one call on the game thread and
        // is compared at once.
        String written = DesktopGame.call(() -> {
            Preferences prefs = Gdx.app.getPreferences("Demolisher");
            prefs.putString("Demolisher Preferences", save(4, 0, 0, false));
            SaveManager manager = new SaveManager(game);
            // The intro is not shown, so nothing is written: the plain text put above stays and
            // still starts with a brace.
            manager.save();
            String beforeIntro = prefs.getString("Demolisher Preferences");
            manager.getSaveData().introShown = true;
            // Now the save is written in its encrypted form, which no longer starts with a brace.
            manager.save();
            String afterIntro = prefs.getString("Demolisher Preferences");
            prefs.putString("Demolisher Preferences", "untouched");
            // Nothing has changed since the last save, yet the marker is still overwritten: once
            // the intro is shown, every save writes.
            manager.save();
            return beforeIntro.startsWith("{") + " " + afterIntro.startsWith("{") + " " + prefs.getString("Demolisher Preferences").equals("untouched");
        });
        assertEquals("true false false", written);
    }
}
