package com.gartevik.demolisher.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.gartevik.demolisher.MainGame;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the real game as DesktopLauncher joins it, on libGDX's LWJGL3 backend (under
 * Xvfb), with its preferences in a temporary folder. One game runs at a time in the test JVM;
 * tests reach it on its own thread.
 */
public final class DesktopGame {
    private static MainGame game;
    private static Thread thread;
    private static String prefsDirectory;
    private static volatile Throwable failure;

    private DesktopGame() {
    }

    /** The running game, started on a new save if none runs; returns once the game screen is up. */
    public static synchronized MainGame game() throws Exception {
        if (game == null) {
            if (prefsDirectory == null) {
                prefsDirectory = Files.createTempDirectory("demolisher-prefs").toString();
            }
            launch();
        }
        return game;
    }

    /** Exits the running game (which saves) and starts it again on the same preferences. */
    public static synchronized MainGame restart() throws Exception {
        stop();
        launch();
        return game;
    }

    /** Exits the running game and forgets its save: the next game() starts a new player. */
    public static synchronized void reset() throws Exception {
        stop();
        prefsDirectory = null;
    }

    private static void launch() throws Exception {
        failure = null;
        final Object previous = Gdx.app;
        final MainGame started = DesktopLauncher.createGame();
        thread = new Thread(() -> {
            try {
                new Lwjgl3Application(started, DesktopLauncher.createConfig(prefsDirectory));
            } catch (Throwable e) {
                failure = e;
            }
        }, "desktop-game");
        thread.setDaemon(true);
        thread.start();
        game = started;
        while (Gdx.app == previous) {
            checkAlive();
            Thread.sleep(20);
        }
        waitUntil(() -> started.getGameScreen() != null, 180);
    }

    private static void stop() throws Exception {
        if (game == null) return;
        Gdx.app.postRunnable(() -> Gdx.app.exit());
        thread.join(60000);
        game = null;
    }

    /** Runs the call on the game's thread between two frames and returns its result. */
    public static <T> T call(Callable<T> call) throws Exception {
        final Object[] result = new Object[1];
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable e) {
                thrown[0] = e;
            }
            done.countDown();
        });
        while (!done.await(100, TimeUnit.MILLISECONDS)) {
            checkAlive();
        }
        if (thrown[0] instanceof Exception) throw (Exception) thrown[0];
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Waits, frame by frame, until the condition (checked on the game's thread) holds. */
    public static void waitUntil(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            checkAlive();
            if (Gdx.app != null && call(condition::getAsBoolean)) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + seconds + " s");
            Thread.sleep(50);
        }
    }

    /** Lets the given number of frames pass. */
    public static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) run(() -> { });
    }

    /** A touch on the middle of the actor, through the game's input processors as a player's. */
    public static void tap(Actor actor) throws Exception {
        run(() -> {
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(point);
            game.inputProcessor.touchDown((int) point.x, (int) point.y, 0, 0);
            game.inputProcessor.touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    private static void checkAlive() {
        if (failure != null) throw new AssertionError("the game stopped", failure);
        if (thread != null && !thread.isAlive() && game != null) throw new AssertionError("the game exited");
    }
}
