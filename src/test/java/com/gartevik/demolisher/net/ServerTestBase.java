/*
 * Starts one headless libGDX application and a MainGame wired to the real request layer, then
 * starts a new GameServer for each test class, with requests aimed at 127.0.0.1. Tests call send
 * to post an ApiRequest onto the game's thread and read its outcome from a queue. result, failure
 * and myId are shortcuts that fail after ten seconds of silence or on the wrong kind of outcome.
 * as switches the token that later requests carry, and resolve posts straight to the server's case
 * endpoint. The game and its wiring live in static fields and are built only once, so they and any
 * token set are shared by every test and subclass.
 */
package com.gartevik.demolisher.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.net.request.ApiRequest;
import com.gartevik.demolisher.net.request.AuthHttpClient;
import com.gartevik.demolisher.net.request.GetLocalTimeUserRequest;
import com.gartevik.demolisher.net.request.RequestManager;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;
import com.gartevik.demolisher.util.Platform;
import com.gartevik.server.GameServer;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The game's request layer as the game joins it (MainGame.dispatchAction on the libGDX thread,
 * RequestManager, AuthHttpClient with the desktop token) against the server stand-in on this
 * machine, reached through -Ddemolisher.host=127.0.0.1.
 */
public abstract class ServerTestBase {

    /**
     * Shared by every subclass: built by the first startGameAndServer call and never torn down
     * here.
     */
    protected static MainGame game;
    /**
     * Replaced by a new GameServer on every class start; stopServer stops whichever one is
     * current.
     */
    protected static GameServer server;

    @BeforeClass
    public static void startGameAndServer() throws Exception {
        System.setProperty("demolisher.host", "127.0.0.1");
        // Only the first class builds the headless application and the game; later classes reuse
        // them and only get a new server.
        if (game == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // not the desktop game's own preferences (this folder is under the user's home; nothing is written)
            config.preferencesDirectory = "target/test-prefs/";
            // The listener is empty; the headless application is needed for Gdx.app, whose loop
            // runs the runnables that send posts.
            new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            game = new MainGame();
            game.actionRouter = RequestManager.getInstance();
            game.actionDispatcher = new AuthHttpClient();
            // Every Platform method returning int answers 1 and every boolean one answers true;
            // any other method returns null.
            MainGame.platformBridge = (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(),
                    new Class<?>[] {Platform.class}, (proxy, method, args) ->
                            method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? true : null);
        }
        // Outside the guard, so each class start hands the shared game to MessageDispatcher again.
        MessageDispatcher.setGame(game);
        server = new GameServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The desktop player the following requests and chat joins are sent as. */
    protected static void as(String token) {
        // The token stays on the shared dispatcher, so it holds for every later request, in later
        // tests and classes too, until as is called again.
        game.actionDispatcher.desktopToken = token;
    }

    /** Dispatches on the game's thread, as the dialogs do; the outcome arrives in the queue as {kind, data}. */
    protected static BlockingQueue<Object[]> send(final ApiRequest request) {
        // Each request gets a new queue, so one request's await never reads another's outcome, and
        // the callback's thread can add while the test thread waits.
        final BlockingQueue<Object[]> outcome = new LinkedBlockingQueue<>();
        // dispatchAction runs later on the libGDX thread, so send returns before the request is
        // made.
        Gdx.app.postRunnable(() -> game.dispatchAction(request, new ResponseCallback() {
            public void onResult(Object data) {
                outcome.add(new Object[] {"result", data});
            }

            public void onFailure(Object data) {
                outcome.add(new Object[] {"failure", data});
            }

            public void onCancel(Object data) {
                outcome.add(new Object[] {"cancel", data});
            }
        }));
        return outcome;
    }

    protected static Object await(BlockingQueue<Object[]> outcome, String kind) throws InterruptedException {
        // A null from poll means no callback fired within ten seconds, which fails with "no
        // answer".
        Object[] got = outcome.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", got);
        // For example, a request that fails makes await(outcome, "result") fail with expected
        // "result" but "failure".
        assertEquals(kind, got[0]);
        return got[1];
    }

    protected static Object result(ApiRequest request) throws InterruptedException {
        return await(send(request), "result");
    }

    protected static Object failure(ApiRequest request) throws InterruptedException {
        return await(send(request), "failure");
    }

    /** The server's id of the current player, as the guild dialog reads it on opening. */
    protected static String myId() throws InterruptedException {
        // The result is an array whose first element is the player's PlayerProfile.
        return ((PlayerProfile) ((Object[]) result(new GetLocalTimeUserRequest()))[0]).getUserId();
    }

    /** The support desk answers a case, as the README shows it with curl. */
    public static void resolve(String caseNumber, String answer) throws Exception {
        HttpURLConnection desk = (HttpURLConnection) new URL("http://127.0.0.1:3006/api/reports/" + caseNumber + "/resolve").openConnection();
        desk.setRequestMethod("POST");
        desk.setDoOutput(true);
        // The answer is sent as the raw body, with no Content-Type set; getResponseCode then
        // completes the call and anything but 200 fails.
        desk.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, desk.getResponseCode());
    }
}
