package com.gartevik.demolisher.ui.dialogs.guild;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.server.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The guild screen opened from the HUD on the desktop start, against the server stand-in on this
 * machine (-Ddemolisher.host=127.0.0.1).
 */
public class GuildScreenTest {
    private static GameServer server;
    private static MainGame game;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("demolisher.host", "127.0.0.1");
        server = new GameServer();
        server.start();
        game = DesktopGame.startWith(save -> {
            save.tutorialState = 5;
            save.featureUnlockMap.add("guild");
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        DesktopGame.reset();
        server.stop();
    }

    @Test
    public void chatButtonOpensTheGuildScreenWithThePlayerLoaded() throws Exception {
        DesktopGame.frames(10);
        DesktopGame.tap(game.getGameScreen().hud.findCrossroadItem("chatBtn"));
        DesktopGame.waitUntil(() -> game.dialogManager.guildDialog.shown, 10);
        DesktopGame.waitUntil(() -> game.dataSource.getSaveData().userId != null, 10);
        GuildDialog dialog = game.dialogManager.guildDialog;
        assertNotNull(DesktopGame.field(dialog, "guildData"));
        assertTrue(game.dialogManager.guildDialog.shown);
    }
}
