// Stand-in for the ironSource mediation SDK (not available here): AbstractAdapter, the base of the
// ad-network adapters, with the helpers and timers the adapters call.
package com.ironsource.c;

import android.app.Activity;

import com.ironsource.c.a.a_2;
import com.ironsource.c.a.c_2;
import com.ironsource.c.d.d_2;
import com.ironsource.c.e.k;
import com.ironsource.c.f.n;
import com.ironsource.c.f.y;

import java.util.Timer;
import java.util.TimerTask;

public abstract class b_2 {
    /** Availability and placement of the rewarded video as the adapter last reported it. */
    public static class RewardedVideoHelper {
        private boolean available;
        private String placementName;

        public void b() {
            available = false;
            placementName = null;
        }

        /** Sets the availability; true when it changed. */
        public boolean a(boolean available) {
            boolean changed = this.available != available;
            this.available = available;
            return changed;
        }

        public boolean c() {
            return available;
        }

        public void a(String placementName) {
            this.placementName = placementName;
        }

        public String a() {
            return placementName;
        }
    }

    /** The rewarded-video placements; each name gets its placement. */
    public static class RewardedVideoConfig {
        public k a(String placementName) {
            return new k(placementName, "", 0);
        }
    }

    private static final long TIMEOUT_MS = 60000;

    private final String providerName;
    private Timer rvTimer;
    private Timer isInitTimer;
    private Timer isLoadTimer;
    protected RewardedVideoHelper mRewardedVideoHelper = new RewardedVideoHelper();
    protected RewardedVideoConfig mRewardedVideoConfig = new RewardedVideoConfig();

    protected b_2(String providerName, String providerUrl) {
        this.providerName = providerName;
    }

    protected abstract a_2 getConfig();

    public abstract int getMaxAdsPerSession(g_2.a_2 adUnit);

    public abstract int getMaxRVAdsPerIteration();

    public abstract int getMaxISAdsPerIteration();

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void setMediationSegment(String segment);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public abstract void setRewardedVideoListener(y listener);

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId);

    public abstract void showRewardedVideo(String placementName);

    public abstract boolean isRewardedVideoAvailable();

    public abstract void setInterstitialListener(n listener);

    public abstract void initInterstitial(Activity activity, String appKey, String userId);

    public abstract void loadInterstitial();

    public abstract void showInterstitial(String placementName);

    public abstract boolean isInterstitialReady();

    public String getProviderName() {
        return providerName;
    }

    public void log(com.ironsource.c.d.c_2.a_2 tag, String message, int level) {
        d_2.c().a(tag, message, level);
    }

    private Timer schedule(Runnable onTimeout) {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout.run();
            }
        }, TIMEOUT_MS);
        return timer;
    }

    private static void cancel(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Reports the video unavailable if the network has not answered in time. */
    public void startRVTimer(final y listener) {
        cancelRVTimer();
        rvTimer = schedule(() -> {
            if (listener != null && mRewardedVideoHelper.a(false)) {
                listener.a(false, this);
            }
        });
    }

    public void cancelRVTimer() {
        cancel(rvTimer);
        rvTimer = null;
    }

    public void startISInitTimer(final n listener) {
        cancelISInitTimer();
        isInitTimer = schedule(() -> {
            if (listener != null) {
                listener.a(com.ironsource.c.h.b_2.b("init timed out", "Interstitial"), this);
            }
        });
    }

    public void cancelISInitTimer() {
        cancel(isInitTimer);
        isInitTimer = null;
    }

    public void startISLoadTimer(final n listener) {
        cancelISLoadTimer();
        isLoadTimer = schedule(() -> {
            if (listener != null) {
                listener.b(com.ironsource.c.h.b_2.f(providerName + ", Interstitial, load timed out"), this);
            }
        });
    }

    public void cancelISLoadTimer() {
        cancel(isLoadTimer);
        isLoadTimer = null;
    }

    public c_2 validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(a_2 config, y listener) {
        c_2 result = config.isValid();
        if (!result.b()) {
            mRewardedVideoHelper.a(false);
            if (listener != null) {
                listener.a(false, this);
            }
        }
        return result;
    }

    public c_2 validateConfigBeforeInitAndCallInitFailForInvalid(a_2 config, n listener) {
        c_2 result = config.isValid();
        if (!result.b() && listener != null) {
            listener.a(result.getError(), this);
        }
        return result;
    }
}
