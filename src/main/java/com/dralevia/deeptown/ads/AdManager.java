/*
 * Connects game messages to an ad SDK. The constructor registers for WATCH_VIDEO_CHEST and
 * SHOW_OFFER_WALL, then AdIdFetcher chooses an identifier. It uses a cached advertising ID when
 * one exists. Otherwise it fetches one on a background thread, and falls back to a stored or newly
 * generated UUID. initSdk then hands both listeners, the identifier and the app key to the SDK
 * class. The video listener reports rewards and show failures back through MessageDispatcher,
 * tagged with the most recent placement. onResume and onPause are forwarded from the activity.
 */
package com.dralevia.deeptown.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ironsource.c.d.b_2;
import com.ironsource.c.d.e_2;
import com.ironsource.c.e.k;
import com.ironsource.c.f.r;
import com.ironsource.c.f.x;
import com.ironsource.c.g_2;
import com.dralevia.deeptown.AndroidLauncher;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

import java.io.IOException;
import java.util.UUID;

public class AdManager implements MessageObserver {
    /**
     * Also used as the log tag in every listener callback.
     */
    private final String prefsName = "SuperSonicPrefs";
    private final String uuidPrefKey = "UUID";
    private final String advertisingKeyPref = "advertising_key";
    private AndroidLauncher launcher;
    /**
     * Starts as "BASIC_CHEST_RV" and is replaced by the payload of each WATCH_VIDEO_CHEST. Reward
     * and failure messages echo it back, so the game can match a response to its request.
     */
    private Object rewardPlacement = "BASIC_CHEST_RV";
    /**
     * Most callbacks only log; a(k) dispatches REWARD_WATCH_VIDEO_CHEST, and e dispatches
     * REWARDED_VIDEO_SHOW_FAIL, both carrying rewardPlacement.
     */
    x videoListener = new x() {
        @Override
        public void h() {
            Log.d(prefsName, "onRewardedVideoAdOpened ");
        }

        @Override
        public void i() {
            Log.d(prefsName, "onRewardedVideoAdClosed ");
        }

        @Override
        public void b(boolean available) {
            Log.d(prefsName, "onVideoAvailabilityChanged " + available);
        }

        @Override
        public void j() {
            Log.d(prefsName, "onVideoStart ");
        }

        @Override
        public void k() {
            Log.d(prefsName, "onVideoEnd ");
        }

        @Override
        public void a(k placement) {
            placement.c();
            placement.d();
            MessageDispatcher.dispatch("REWARD_WATCH_VIDEO_CHEST", rewardPlacement);
            Log.d(prefsName, "onRewardedVideoAdRewarded " + placement.b());
        }

        @Override
        public void e(b_2 error) {
            Log.d(prefsName, "onRewardedVideoShowFail " + error.b());
            MessageDispatcher.dispatch("REWARDED_VIDEO_SHOW_FAIL", rewardPlacement);
        }
    };

    /**
     * Every callback here only logs; no offerwall credit is passed on to the game.
     */
    r offerwallListener = new r() {

        @Override
        public void a(boolean availability) {
            Log.d(prefsName, "onOfferwallAvailable " + availability);
        }

        @Override
        public void e() {
            Log.d(prefsName, "onOfferwallOpened ");
        }

        @Override
        public void a(b_2 error) {
            Log.d(prefsName, "onOfferwallShowFailed " + error.b());
        }

        @Override
        public boolean a(int credits, int totalCredits, boolean totalCreditsFlag) {
            Log.d(prefsName, "onOfferwallAdCredited " + credits);
            return false;
        }

        @Override
        public void b(b_2 error) {
            Log.d(prefsName, "onGetOfferwallCreditsFailed " + error.b());
        }

        @Override
        public void f() {
            Log.d(prefsName, "onOfferwallClosed ");
        }
    };

    /**
     * Registration comes first, but launcher must be assigned before AdIdFetcher runs, because the
     * fetcher reads it at once.
     */
    public AdManager(AndroidLauncher launcher) {
        MessageDispatcher.register(this);
        this.launcher = launcher;

        new AdIdFetcher();

        initOptional();

    }


    /**
     * On the cached-key path this runs synchronously inside the constructor. On the fetch and UUID
     * paths it runs later, on the UI thread.
     */
    private void initSdk(String advertisingKey) {
        g_2.a(videoListener);
        g_2.a(offerwallListener);
        g_2.a(advertisingKey);
        g_2.a(launcher, "YOUR_IRONSOURCE_APP_KEY", g_2.a_2.REWARDED_VIDEO, g_2.a_2.OFFERWALL);
        g_2.a(new e_2() {
            @Override
            public void b(com.ironsource.c.d.c_2.a_2 tag, String s, int i) {
                Log.d(tag.name(), s);
            }
        });
        com.ironsource.c.c.b_2.a(launcher);

    }

    private void initOptional() {
    }

    /**
     * Called from AndroidLauncher.onResume; onPause below is called from AndroidLauncher.onPause.
     */
    public void onResume() {
        g_2.a(launcher);
    }

    public void onPause() {
        g_2.b(launcher);
    }

    public void onDestroy() {
    }


    @Override
    public String[] getMessages() {
        return new String[]{"WATCH_VIDEO_CHEST", "SHOW_OFFER_WALL"};
    }

    @Override
    public void onMessage(String msgId, Object msgData) {
        // The new placement is stored before anything else. If the availability check g_2.b()
        // returns false, the fail message goes out at once with that placement.
        if (msgId.equals("WATCH_VIDEO_CHEST")) {
            this.rewardPlacement = msgData;
            g_2.a();
            boolean isRewardedVideoAvailable = g_2.b();

            if (!isRewardedVideoAvailable) {

                MessageDispatcher.dispatch("REWARDED_VIDEO_SHOW_FAIL", rewardPlacement);
            }
        }


        if (msgId.equals("SHOW_OFFER_WALL")) {
            Log.d(prefsName, "SHOW_OFFER_WALL ");
            // g_2.c() is called only when g_2.d() returns true.
            boolean isOfferwallFailed = g_2.d();
            if (isOfferwallFailed) {
                g_2.c();
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }

    /**
     * All work happens in the constructor. A non-empty cached key initialises the SDK
     * synchronously; otherwise the advertising ID is fetched.
     */
    private class AdIdFetcher {
        public AdIdFetcher() {
            SharedPreferences sharedPreferences = launcher.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String keyStore = sharedPreferences.getString(advertisingKeyPref, null);
            if (keyStore != null && !keyStore.isEmpty()) {
                initSdk(keyStore);
            } else {
                fetchAdvertisingId();
            }
        }

        /**
         * The Play services lookup blocks, so it runs on a new thread. Any of the three caught
         * exceptions leaves adInfo null, which falls back to the UUID.
         */
        public void fetchAdvertisingId() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(launcher.getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }

                    if(adInfo == null) {
                        initWithUuid();
                        return;
                    }
                    else {
                        final String advertisingKey = adInfo.getId();
                        final boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

                        if (advertisingKey != null && !advertisingKey.isEmpty()) {
                            // The SDK is initialised and the key cached on the UI thread. Only a
                            // fetched, non-empty ID is cached, so the next launch takes the
                            // synchronous path. The UUID path caches nothing under
                            // advertising_key, so later launches try the fetch again.
                            launcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initSdk(advertisingKey);
                                    SharedPreferences sharedPreferences = launcher.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString(advertisingKeyPref, advertisingKey);
                                    editor.commit();
                                }
                            });
                        }
                        else {
                            initWithUuid();
                        }
                    }
                }
            });

            thread.start();
        }

        private void initWithUuid() {
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String uuid = getOrCreateUuid();
                    initSdk(uuid);

                }
            });
        }
    }

    /**
     * The UUID is generated only when none is stored and is saved with commit. Every later call,
     * including on later launches, returns the same value.
     */
    private String getOrCreateUuid() {
        SharedPreferences sharedPreferences = launcher.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String uuidStore = sharedPreferences.getString(uuidPrefKey, null);
        if (uuidStore == null) {
            uuidStore = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(uuidPrefKey, uuidStore);
            editor.commit();
        }
        return uuidStore;
    }


}
