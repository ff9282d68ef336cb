/*
 * main builds a game wired to a fresh DesktopPlatform and runs it on the LWJGL3 backend. The
 * platform's restart flag is set while the game runs and read after the window closes, to decide
 * whether run starts the game again.
 */
package com.gartevik.demolisher.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * The desktop start: MainGame on libGDX's LWJGL3 backend in a portrait window, with the desktop
 * implementations of what the Android host hands in. The save (libGDX preferences) is kept under
 * ~/.prefs/.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        run(createGame(), ".prefs/");
    }

    /** Runs the game, and a new one on the same save each time the last ends asking for a restart. */
    public static void run(MainGame game, String prefsDirectory) {
        // The platform is taken before the application starts, since its flag is only read after
        // the game has ended.
        DesktopPlatform platform = (DesktopPlatform) game.tracker;
        // The LWJGL3 application constructor runs the game loop and returns only after the window
        // closes, so the next line sees the final value of the flag.
        new Lwjgl3Application(game, createConfig(prefsDirectory));
        // Each restart builds a new game and a new platform and recurses, keeping the same
        // preferences directory.
        if (platform.restartRequested) run(createGame(), prefsDirectory);
    }

    /** The game with the desktop platform handed in, as the Android launcher hands in its own. */
    public static MainGame createGame() {
        DesktopPlatform platform = new DesktopPlatform();
        // These are statics, so each call to createGame replaces the previous game's platform and
        // chat view.
        MainGame.platformBridge = platform;
        MainGame.gameServices = new DesktopChatView();
        MainGame game = new MainGame();
        game.tracker = platform;
        MessageDispatcher.register(platform);
        return game;
    }

    /** prefsDirectory is absolute or, for a relative path, under the user's home. */
    public static Lwjgl3ApplicationConfiguration createConfig(String prefsDirectory) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Demolisher");
        config.setWindowedMode(540, 960);
        // ".prefs/" does not start with a slash, so it is treated as External, which libGDX
        // resolves under the user's home.
        config.setPreferencesConfig(prefsDirectory, prefsDirectory.startsWith("/") ? Files.FileType.Absolute : Files.FileType.External);
        return config;
    }
}
