/*
 * Robolectric test that builds AndroidLauncher and creates an AdManager on it. It then checks,
 * through the static MessageDispatcher, that a WATCH_VIDEO_CHEST request is answered with failure
 * messages that carry the requested placement.
 */
package com.dralevia.deeptown.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dralevia.deeptown.AndroidLauncher;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewarded video asked for with no ad network at hand comes back to the game as
 * REWARDED_VIDEO_SHOW_FAIL, carrying the placement the game asked with.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Registrations on MessageDispatcher are static, so the dispatcher is reset after each test;
     * otherwise this test's observer would hear later tests' messages.
     */
    @After
    public void resetDispatcher() {
        MessageDispatcher.reset();
    }

    @Test
    public void videoRequestWithoutAdFailsWithItsPlacement() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
        // The advertising key is written with commit, which stores it synchronously, before
        // AdManager is constructed below.
        launcher.getSharedPreferences("SuperSonicPrefs", Context.MODE_PRIVATE).edit()
                .putString("advertising_key", "test-device").commit();
        new AdManager(launcher);

        final List<Object> failures = new ArrayList<>();
        MessageDispatcher.register(new MessageObserver() {
            @Override
            public String[] getMessages() {
                // Both the failure and the reward message are subscribed to, so a reward delivered
                // in place of the failure reaches onMessage and fails its assertEquals.
                return new String[]{"REWARDED_VIDEO_SHOW_FAIL", "REWARD_WATCH_VIDEO_CHEST"};
            }

            @Override
            public void onMessage(String message, Object payload) {
                assertEquals("REWARDED_VIDEO_SHOW_FAIL", message);
                failures.add(payload);
            }

            @Override
            public MessageMode[] getModes() {
                return null;
            }
        });

        // The assertions right after this call need any failure to have been delivered before
        // dispatch returns.
        MessageDispatcher.dispatch("WATCH_VIDEO_CHEST", "CAGE_CHEST_RV");

        assertFalse(failures.isEmpty());
        for (Object payload : failures) {
            assertEquals("CAGE_CHEST_RV", payload);
        }
    }
}
