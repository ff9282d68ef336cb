/*
 * Takes one new player through the desktop game in a fixed order. JUnit runs the methods by name,
 * and each builds on what the previous one left. The steps are: a first start with the intro
 * playing and no save written; the encrypted save written on pause; the timed save that writes
 * only after a change; a restart on the same preferences; the back-key exit dialog, with debug-key
 * gains carried over; and a restart under a Turkish default locale.
 */
package com.gartevik.demolisher.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.save.SaveManager;
import com.gartevik.demolisher.data.vo.TapeData;
import com.gartevik.demolisher.logic.intro.IntroMovieScript;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.util.AesCrypto;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new player's first start, the save it writes, the second start and the exit, in that order on
 * the desktop start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest {

    /**
     * Stored save text, read on the game thread. Before the first write it is an empty string.
     */
    private static String savedText() throws Exception {
        return DesktopGame.call(() -> Gdx.app.getPreferences("Demolisher").getString("Demolisher Preferences"));
    }

    @AfterClass
    public static void stop() throws Exception {
        DesktopGame.reset();
    }

    @Test
    public void a_newPlayerLoadsTheWorldAndWatchesTheIntroIntoTheHud() throws Exception {
        MainGame game = DesktopGame.game();

        assertTrue(DesktopGame.call(() -> game.getScreen() instanceof GameScreen));
        assertNotNull(game.projectManager.getTextureRegion("game-white-pixel"));
        assertFalse(game.saveData.materials.isEmpty());
        assertNotNull(game.dialogManager.shopDialog);
        assertNotNull("the intro runs", game.sceneLoader.getSystem(IntroMovieScript.class));
        assertFalse(game.gameData.isIntroShown());
        // Nothing has been written yet, because the intro has not been shown.
        assertEquals("", savedText());

        // The intro plays through by itself; 120 s allows for a slow machine.
        DesktopGame.waitUntil(() -> game.gameData.isIntroShown(), 120);
        DesktopGame.waitUntil(() -> game.getGameScreen().hud.rootActor.isVisible()
                && game.getGameScreen().hud.rootActor.getColor().a == 1, 10);
        assertNull(game.sceneLoader.getSystem(IntroMovieScript.class));
    }

    @Test
    public void b_pauseWritesTheEncryptedSaveAndResumeGoesOn() throws Exception {
        MainGame game = DesktopGame.game();

        // pause is called on the game thread, as the backend would call it, and writes the save.
        DesktopGame.run(game::pause);
        assertTrue(game.paused);
        // The stored form is encrypted; decrypting it gives back the JSON text.
        String json = AesCrypto.decrypt(savedText());
        assertTrue(json, json.contains("introShown:true"));

        DesktopGame.run(game::resume);
        assertFalse(game.paused);
    }

    @Test
    public void c_changesAreSavedEvery25sOnlyWhenDirty() throws Exception {
        MainGame game = DesktopGame.game();
        String before = savedText();
        // One full interval passes with nothing changed, so the stored text stays exactly the
        // same.
        DesktopGame.run(() -> game.dataSource.update(SaveManager.fullSaveInterval));
        assertEquals("nothing changed, nothing written", before, savedText());

        // After a config change, the next full interval is expected to write the save.
        DesktopGame.run(() -> game.dataSource.setConfig("testKey", "42"));
        DesktopGame.run(() -> game.dataSource.update(SaveManager.fullSaveInterval));
        assertTrue(AesCrypto.decrypt(savedText()).contains("testKey:42"));
    }

    @Test
    public void d_secondStartSkipsTheIntro() throws Exception {
        int seed = DesktopGame.game().dataSource.getSaveData().seed;
        // restart exits the game, which saves, and starts a new one on the same preferences
        // folder.
        MainGame game = DesktopGame.restart();

        assertTrue(game.gameData.isIntroShown());
        assertNull(game.sceneLoader.getSystem(IntroMovieScript.class));
        assertEquals(seed, game.dataSource.getSaveData().seed);
        assertEquals("42", game.dataSource.getConfig("testKey"));
    }

    @Test
    public void e_backAsksToExitAndWhatWasEarnedIsThereAtTheNextStart() throws Exception {
        MainGame game = DesktopGame.game();
        int level = game.gameData.getCurrentLevel();
        // Desktop debug keys: G adds 100000000 coins and P raises the level by one, as
        // MineJobsTest checks.
        DesktopGame.press(Input.Keys.G);
        DesktopGame.press(Input.Keys.P);
        DesktopGame.press(Input.Keys.BACK);
        assertTrue(game.dialogManager.confirmDialog.shown);

        // The dialog's actor is a private field, so it is read by reflection to reach its buttons.
        CompositeActor dialog = DesktopGame.field(game.dialogManager.confirmDialog, "actor");
        DesktopGame.tap(dialog.getItem("cancelBtn"));
        assertFalse(game.dialogManager.confirmDialog.shown);
        // These frames let the closing dialog finish before the back key opens it again.
        DesktopGame.frames(30);

        DesktopGame.press(Input.Keys.BACK);
        DesktopGame.frames(30);
        // Confirming ends the game by itself. waitForExit clears the handle, so game() below
        // starts a new game on the same preferences.
        DesktopGame.tap(dialog.getItem("confirmBtn"));
        DesktopGame.waitForExit(30);

        MainGame next = DesktopGame.game();
        // The level gained from the debug key is still there after the exit, so the exit saved.
        assertEquals(level + 1, next.gameData.getCurrentLevel());
        // read on the game's thread: each read of the counter rewrites its stored form
        assertTrue(DesktopGame.call(() -> next.gameData.getCash().getCount()) >= 100000000);
    }

    @Test
    public void f_aDeviceInTurkishStartsAndReadsTheVideoTape() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // Under a Turkish default locale, upper- and lower-casing of the letter i differ from
        // English. The tape type must still be read as VIDEO.
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            MainGame game = DesktopGame.restart();
            assertEquals(TapeData.TapeType.VIDEO, game.saveData.tapes.get("tape_trailer").type);
        } finally {
            // Restored so that later tests run under the machine's own locale.
            java.util.Locale.setDefault(before);
        }
    }
}
