/*
 * Runs the real game inside the test JVM on a daemon thread and gives tests a handle to it. Static
 * state is shared by every test class: the MainGame, the Gdx.app it created, its thread, the
 * preferences folder and any failure thrown on that thread. The synchronized start and stop
 * methods keep to one game at a time. Preferences are written as XML property files in a temporary
 * folder before a launch. Once the game runs, tests reach it only through call and run, which post
 * work to the game thread and wait, checking between waits that the thread is still alive.
 */
package com.gartevik.demolisher.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.SaveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helper: the real game as DesktopLauncher joins it, on libGDX's LWJGL3 backend (under
 * Xvfb), with its preferences in a temporary folder. One game runs at a time in the test JVM;
 * tests reach it on its own thread.
 */
public final class DesktopGame {
    /**
     * The game last launched. It is null while none runs, and game(), stop() and checkAlive all
     * test for that.
     */
    private static MainGame game;
    /**
     * The Gdx.app of the running game, kept so that restarted() can wait until a different one
     * appears.
     */
    private static Object app;
    private static Thread thread;
    /**
     * Folder handed to DesktopLauncher.run for preferences. Null means the next write or start
     * creates a new folder, and so a new player.
     */
    private static String prefsDirectory;
    /**
     * Set from the game thread when DesktopLauncher.run throws. It is volatile so that checkAlive
     * on the test thread sees it.
     */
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

    /**
     * Starts the game on a new save of a player who has seen the intro, as the setup leaves it
     * (e.g. more coins, the tutorial ended), written in the save's plain-text form.
     */
    public static synchronized MainGame startWith(Consumer<SaveData> setup) throws Exception {
        stop();
        prefsDirectory = Files.createTempDirectory("demolisher-prefs").toString();
        SaveData save = new SaveData();
        save.initialize();
        save.introShown = true;
        setup.accept(save);
        writeSave(save);
        launch();
        return game;
    }

    /** Writes the save where the game reads it; only while no game runs. */
    public static void writeSave(SaveData save) throws Exception {
        Json json = new Json();
        // CrystalCounter is written by its own write method. Nothing reads a save back through
        // this Json, so read just returns null.
        json.setSerializer(CrystalCounter.class, new Json.Serializer<CrystalCounter>() {
            @Override
            public void write(Json json, CrystalCounter object, Class knownType) {
                object.write(json);
            }

            @Override
            public CrystalCounter read(Json json, JsonValue jsonData, Class type) {
                return null;
            }
        });
        // The save goes in as plain JSON, not encrypted, under the key the game loads from.
        writePreference("Demolisher", "Demolisher Preferences", json.toJson(save));
    }

    /** Writes one libGDX preference of the next start; only while no game runs. */
    public static void writePreference(String file, String key, String value) throws Exception {
        // A write made before any game() call creates the folder that the first launch then uses.
        if (prefsDirectory == null) prefsDirectory = Files.createTempDirectory("demolisher-prefs").toString();
        Properties properties = new Properties();
        File prefs = new File(prefsDirectory, file);
        // Keys already in the file are kept, so several preferences can be written before one
        // start.
        if (prefs.exists()) properties.loadFromXML(Files.newInputStream(prefs.toPath()));
        properties.put(key, value);
        try (OutputStream out = new FileOutputStream(prefs)) {
            properties.storeToXML(out, null);
        }
    }

    private static void launch() throws Exception {
        // Cleared first, so a failure left by the previous game does not fail this one.
        failure = null;
        // Gdx.app is a static that the new application replaces once it exists. Remembering the
        // old one is how the wait below knows the new game has come up.
        final Object previous = Gdx.app;
        final MainGame started = DesktopLauncher.createGame();
        // Copied into a local so the thread uses this launch's folder even if reset or startWith
        // change the field later.
        final String prefs = prefsDirectory;
        thread = new Thread(() -> {
            try {
                DesktopLauncher.run(started, prefs);
            } catch (Throwable e) {
                failure = e;
            }
        }, "desktop-game");
        // Daemon, so a game that never exits does not keep the JVM running after the tests.
        thread.setDaemon(true);
        thread.start();
        // Set before waiting, so that checkAlive reports an early exit of the thread as a failure.
        game = started;
        awaitApplicationAfter(previous);
        // The game screen only exists after loading, which is why the wait is so long.
        waitUntil(() -> started.getGameScreen() != null, 180);
    }

    /** Waits until the game that asked for RESTART_APP has exited and runs again; returns the new one. */
    public static synchronized MainGame restarted() throws Exception {
        // The app recorded last is the one that asked for the restart. A new Gdx.app means the
        // relaunch has begun.
        awaitApplicationAfter(app);
        waitUntil(() -> MessageDispatcher.getGame() != null && MessageDispatcher.getGame().getGameScreen() != null, 180);
        // The restarted game is a new MainGame that only MessageDispatcher holds, so it is read
        // from there on the game thread.
        game = call(MessageDispatcher::getGame);
        return game;
    }

    private static void awaitApplicationAfter(Object previous) throws Exception {
        // Polls every 20 ms. checkAlive turns a crash during start-up into a test failure rather
        // than an endless wait.
        while (Gdx.app == previous) {
            checkAlive();
            Thread.sleep(20);
        }
        app = Gdx.app;
    }

    /** Waits until the game has ended by itself, as when the player exits. */
    public static synchronized void waitForExit(int seconds) throws Exception {
        // Unlike stop(), this asks nothing of the game; the test must already have made it exit.
        thread.join(seconds * 1000L);
        if (thread.isAlive()) throw new AssertionError("the game did not exit");
        game = null;
    }

    private static void stop() throws Exception {
        if (game == null) return;
        // The exit is posted to the game thread. The join gives the game time to save and close
        // before the next launch reads the same preferences.
        Gdx.app.postRunnable(() -> Gdx.app.exit());
        thread.join(60000);
        game = null;
    }

    /** Runs the call on the game's thread between two frames and returns its result. */
    public static <T> T call(Callable<T> call) throws Exception {
        // One-element arrays let the posted lambda hand back its result and its throwable, because
        // captured locals must be effectively final.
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
        // Waits in 100 ms steps, so a game that dies while the runnable is queued fails the test
        // instead of hanging it.
        while (!done.await(100, TimeUnit.MILLISECONDS)) {
            checkAlive();
        }
        // Checked and unchecked exceptions are rethrown as they are. Errors, such as a failed
        // assertion on the game thread, come back wrapped in an AssertionError.
        if (thrown[0] instanceof Exception) throw (Exception) thrown[0];
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Adds each of the given messages the game dispatches to {@code into}, in any screen. */
    public static void record(List<String> into, String... types) throws Exception {
        // The observer is never unregistered, so it keeps recording for as long as this game runs.
        // The list is appended to on the game thread.
        run(() -> MessageDispatcher.register(new MessageObserver() {
            public String[] getMessages() {
                return types;
            }

            public void onMessage(String message, Object data) {
                into.add(message);
            }

            public MessageMode[] getModes() {
                return null;
            }
        }));
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Waits, frame by frame, until the condition (checked on the game's thread) holds: the given
     * seconds, and no fewer frames than the stage's actions, which step at most 1/30 s a frame,
     * take for them on a busy machine.
     */
    public static void waitUntil(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Both limits must be passed before it times out: the wall-clock seconds and seconds × 30
        // polls. For example, 10 s needs at least 300 polls even after the clock has run out.
        for (int frame = 0; ; frame++) {
            checkAlive();
            // Gdx.app can be null while one game is being replaced by another; the condition is
            // not asked then.
            if (Gdx.app != null && call(condition::getAsBoolean)) return;
            if (System.currentTimeMillis() > end && frame >= seconds * 30) throw new AssertionError("timed out after " + seconds + " s");
            Thread.sleep(50);
        }
    }

    /** Lets the given number of frames pass. */
    public static void frames(int count) throws Exception {
        // Each empty runnable waits for the game to drain its queue of posted runnables, which it
        // does once per frame.
        for (int i = 0; i < count; i++) run(() -> { });
    }

    /** A touch on the middle of the actor, through the game screen's input processors as a player's. */
    public static void tap(Actor actor) throws Exception {
        run(() -> {
            // The middle of the actor is taken to stage and then to screen coordinates, the y-down
            // pixels that input processors take.
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(point);
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    /** A key press, through the game screen's input processors as a player's. */
    public static void press(int keycode) throws Exception {
        run(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
        });
    }

    /** A field of the game's own objects that the test has no other way to reach. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // Walks up the class chain, because getDeclaredField only sees fields declared on that
        // exact class.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void checkAlive() {
        if (failure != null) throw new AssertionError("the game stopped", failure);
        // A thread that has ended while a game is still recorded means the game quit by itself.
        // waitForExit and stop clear game after their join, so an expected exit does not trip this
        // check.
        if (thread != null && !thread.isAlive() && game != null) throw new AssertionError("the game exited");
    }
}
