/*
 * Connects a mediation layer to the AdColony SDK for rewarded video and interstitial ads. Both
 * initInterstitial and initRewardedVideo validate the config and then call init. init configures
 * the SDK once on the UI thread, then either finishes interstitial init through the interstitial
 * manager or starts a rewarded video request. Ad requests register AdColony listeners that store
 * each filled AdColonyInterstitial in a field, and the show and readiness methods read that field.
 * A stored ad counts as usable while it is non-null and its d() returns false. Callbacks go to the
 * managers set through the two setter methods, and the SDK listener callbacks check that those
 * managers are non-null before using them.
 */
package com.ironsource.adapters.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.ironsource.c.a.a_2;
import com.ironsource.c.b_2;
import com.ironsource.c.d.c_2;
import com.ironsource.c.f.n;
import com.ironsource.c.f.y;

/* package */class AdColonyAdapter extends b_2 {

    /**
     * Returned by getVersion, while CORE_SDK_VERSION below is returned by getCoreSDKVersion.
     */
    private static final String VERSION = "3.2.0";
    private static final String CORE_SDK_VERSION = "3.1.2";

    /**
     * Set after the first AdColony.configure call, so a later init for the other ad unit skips
     * configure and only runs its own follow-up step. It is also the object init's Runnable locks
     * on.
     */
    private Boolean mAlreadyInitiated = false;

    // <editor-fold defaultstate="collapsed" desc=" ISVariables">
    private n mInterstitialManager;

    /**
     * Created on the first loadInterstitial that sends a request, then reused by every later
     * request.
     */
    private AdColonyInterstitialListener mAdColonyInterstitialListener;
    /**
     * The last interstitial filled by the SDK. It is replaced on each fill and set to null in
     * onClosed, but only when an interstitial manager is set.
     */
    private AdColonyInterstitial mAdColonyInterstitial;
    /**
     * True from a loadInterstitial request until its fill or no-fill arrives, so a fill reaches
     * the manager through g once per load call.
     */
    private boolean mDidCallLoad = false;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" RV Variables">
    private y mRewardedVideoManager;
    /**
     * The reward listener and the rewarded video request listener are both created lazily in
     * loadRewardedVideo and reused on every later request.
     */
    private AdColonyRewardListener mAdColonyRewardListener;
    private AdColonyInterstitialListener mAdColonyRewardedVideoListener;
    /**
     * The last rewarded ad filled by the SDK. It is not cleared on close; the next fill replaces
     * it, and showRewardedVideo requests a new ad after every show attempt.
     */
    private AdColonyInterstitial mAdColonyRewardedVideo;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" General">
    private AdColonyConfig mAdapterConfig = new AdColonyConfig();
    // </editor-fold>

    private AdColonyAdapter(String providerName, String providerUrl) {
        super(providerName, providerUrl);
    }

    /**
     * The constructor is private, so this factory is the way to create an instance, and each call
     * returns a new adapter with its own config and ad state.
     */
    public static AdColonyAdapter startAdapter(String providerName, String providerUrl) {
        return new AdColonyAdapter(providerName, providerUrl);
    }

    @Override
    protected a_2 getConfig() {
        return mAdapterConfig;
    }

    @Override
    public int getMaxAdsPerSession(com.ironsource.c.g_2.a_2 adUnit) {
        // Any ad unit the switch does not handle returns 0.
        int maxAds = 0;
        switch (adUnit) {
            case REWARDED_VIDEO:
                maxAds = mAdapterConfig.getMaxRewardedVideosPerSession();
                break;
            case INTERSTITIAL:
                maxAds = mAdapterConfig.getMaxInterstitialsPerSession();
                break;
            case BANNER:
                maxAds = mAdapterConfig.getMaxBannersPerSession();
                break;
        }
        return maxAds;
    }

    @Override
    public int getMaxRVAdsPerIteration() {
        return mAdapterConfig.getMaxRVAdsPerIteration();
    }

    @Override
    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public void onResume(Activity activity) {
        // Only logs; neither lifecycle call passes anything to the SDK.
        log(c_2.a_2.ADAPTER_API, getProviderName() + ":onResume()", 1);
        // not used in this network
    }

    @Override
    public void onPause(Activity activity) {
        log(c_2.a_2.ADAPTER_API, getProviderName() + ":onPause()", 1);
        // not used in this network
    }

    @Override
    public void setMediationSegment(String segment) {
        // not used in this network
    }

    @Override
    public void setAge(int age) {
        try {
            // Passes the age through the SDK's a().b() chain. Any exception is swallowed so that
            // setting targeting data never throws to the caller.
            com.adcolony.sdk.AdColony.a().b().a(age);
        } catch (Exception e) {
            // Mute
        }
    }

    @Override
    public void setGender(String gender) {
        try {
            com.adcolony.sdk.AdColony.a().b().a(gender);
        } catch (Exception e) {
            // Mute
        }
    }

    /**
     * The SDK work is posted with runOnUiThread, so this method returns before configure runs. The
     * type string picks the follow-up step: "IS" cancels the interstitial init timer and calls f
     * on the interstitial manager, "RV" starts a rewarded video request, and any other value only
     * configures.
     */
    private synchronized void init(final Activity activity, final String userId, final String type, final String appId,
            final String isZoneId, final String rvZoneId) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Every posted Runnable runs on the UI thread, and the flag makes every one after
                // the first skip configure.
                synchronized (mAlreadyInitiated) {
                    if (!mAlreadyInitiated) {
                        // init AdColony
                        AdColonyAppOptions appOptions = new AdColonyAppOptions();
                        // Passes the mediation user id to the options before they reach configure.
                        appOptions.a(userId);
                        appOptions.setUserMetadata(new AdColonyUserMetadata());

                        // Both zone ids go into this single configure call, so the unit that
                        // initialises first also registers the other unit's zone. The app id used
                        // is the one passed by that first caller, because later calls skip
                        // configure.
                        com.adcolony.sdk.AdColony.configure(activity, appOptions, appId, isZoneId, rvZoneId);
                        mAlreadyInitiated = true;
                    }

                    // This check runs whether or not configure was skipped, so each unit still
                    // gets its own follow-up step.
                    if (type.equals("IS")) {
                        cancelISInitTimer();
                        if (mInterstitialManager != null) {
                            mInterstitialManager.f(AdColonyAdapter.this);
                        }
                    }
                    else if (type.equals("RV")) {
                        loadRewardedVideo();
                    }
                }
            }
        });
    }

    //
    // /////////Rewarded Video API//////////////////////////
    //

    private void loadRewardedVideo() {
        // Each call sets the reward listener and requests a new ad for the rewarded video zone.
        // Only the listener objects are created once.
        if (mAdColonyRewardListener == null) {
            // Listen for rewards
            mAdColonyRewardListener = new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward v4c) {
                    boolean success = false;
                    com.ironsource.c.d.d_2.c().a(c_2.a_2.INTERNAL, "onReward", 1);
                    try {
                        // A reward is forwarded only when v4c.a() is true and a manager is set. An
                        // exception from the reward object is logged and counts as no reward.
                        if (v4c.a() && mRewardedVideoManager != null) {
                            success = true;
                        }
                    } catch (Throwable e) {
                        com.ironsource.c.d.d_2.c().a(c_2.a_2.ADAPTER_CALLBACK,
                                getProviderName() + ":onReward()", e);
                    }

                    if (success) {
                        com.ironsource.c.e.k placement = mRewardedVideoConfig.a(mRewardedVideoHelper.a());
                        mRewardedVideoManager.a(placement, AdColonyAdapter.this);
                    }
                }
            };
        }

        if (mAdColonyRewardedVideoListener == null) {
            // Listen for RV specific ad request updates
            mAdColonyRewardedVideoListener = new AdColonyInterstitialListener() {
                // Called when an ad was made available for the zone
                @Override
                public void onRequestFilled(final AdColonyInterstitial pAd) {

                    log(c_2.a_2.ADAPTER_API,
                            getProviderName() + "mAdColonyRewardedVideo:onRequestFilled():", 1);

                    // Save an instance of the ad made available
                    // so we can check if it's still valid when
                    // checking RV availability (i.e. isRewardedVideoAvailable)
                    mAdColonyRewardedVideo = pAd;
                    // The request has now been answered, so the RV timer started in
                    // initRewardedVideo is cancelled, both here and in the no-fill case below.
                    cancelRVTimer();

                    // The manager is called only when mRewardedVideoHelper.a(true) returns true,
                    // and it receives the helper's c(). The no-fill branch below does the same
                    // with false.
                    if (mRewardedVideoManager != null && mRewardedVideoHelper.a(true) && mRewardedVideoManager != null) {
                        mRewardedVideoManager.a(mRewardedVideoHelper.c(), AdColonyAdapter.this);
                    }
                }

                // Called when no ad is available for the zone
                @Override
                public void onRequestNotFilled(final AdColonyZone pZone) {

                    log(c_2.a_2.ADAPTER_API,
                            getProviderName() + "mAdColonyRewardedVideo:onRequestNotFilled():zone: " +
                                    pZone.a(), 1);

                    cancelRVTimer();

                    if (mRewardedVideoManager != null && mRewardedVideoHelper.a(false) && mRewardedVideoManager != null) {
                        mRewardedVideoManager.a(mRewardedVideoHelper.c(), AdColonyAdapter.this);
                    }
                }

                // Called when the ad has appeared on screen
                @Override
                public void onOpened(final AdColonyInterstitial pAd) {

                    log(c_2.a_2.ADAPTER_API, getProviderName() + "mAdColonyRewardedVideo:onOpened():", 1);

                    if (mRewardedVideoManager != null) {
                        mRewardedVideoManager.d(AdColonyAdapter.this);
                        mRewardedVideoManager.g(AdColonyAdapter.this);
                    }
                }

                // Called when the ad has been closed
                @Override
                public void onClosed(final AdColonyInterstitial pAd) {

                    log(c_2.a_2.ADAPTER_API, getProviderName() + "mAdColonyRewardedVideo:onClosed():", 1);

                    // Unlike the interstitial listener, this one keeps the stored ad after close.
                    // Availability then depends on the ad's d() until a new fill replaces it.
                    if (mRewardedVideoManager != null) {
                        mRewardedVideoManager.h(AdColonyAdapter.this);
                        mRewardedVideoManager.f(AdColonyAdapter.this);
                    }
                }
            };
        }

        // Set up the listeners to listen for ad availability.
        com.adcolony.sdk.AdColony.setRewardListener(mAdColonyRewardListener);
        // The reward listener is set before the request, so it is already in place when a filled
        // ad can be shown.
        com.adcolony.sdk.AdColony.requestInterstitial(mAdapterConfig.getRVZoneId(), mAdColonyRewardedVideoListener);
    }

    /**
     * Set Rewarded Video Manager
     *
     * @param rewardedVideoManager manager to be set
     */
    @Override
    public void setRewardedVideoListener(y rewardedVideoManager) {
        this.mRewardedVideoManager = rewardedVideoManager;
    }

    @Override
    public void initRewardedVideo(final Activity activity, final String appKey, final String userId) {

        try {
            // The helper's b() and the RV timer run before config validation. When the validation
            // result's b() is false, the method returns without calling init.
            mRewardedVideoHelper.b();
            startRVTimer(mRewardedVideoManager);

            if (!validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig, mRewardedVideoManager).b())
                return;

            // The app id comes from the rewarded video settings, and both zone ids are still
            // passed so that init's single configure call registers both units.
            final String appID = mAdapterConfig.getRVAppId();
            final String isZoneID = mAdapterConfig.getISZoneId();
            final String rvZoneID = mAdapterConfig.getRVZoneId();

            log(c_2.a_2.ADAPTER_API,
                    getProviderName() + ":init(userId: " + userId + ", appID: " + appID + ", isZoneId: " + isZoneID +
                            ", rvZoneId: " + rvZoneID + ")", 1);

            init(activity, userId, "RV", appID, isZoneID, rvZoneID);
        } catch (Exception e) {
            // Mute
        }
    }

    /**
     * A no-op; only the overload that takes a placement name shows an ad.
     */
    public void showRewardedVideo() {
        // not implemented in this network
    }

    @Override
    public void showRewardedVideo(String placementName) {
        try {
            mRewardedVideoHelper.a(placementName);

            String mZoneId = mAdapterConfig.getRVZoneId();
            log(c_2.a_2.ADAPTER_API, getProviderName() +
                    ":showRewardedVideo(placementName:" + placementName + " ," + "zoneId:" + mZoneId + ")", 1);

            // Uses the same usability test as isRewardedVideoAvailable: a stored ad that is
            // non-null and whose d() is false.
            if (mAdColonyRewardedVideo != null && !mAdColonyRewardedVideo.d()) {
                // Show the ad
                mAdColonyRewardedVideo.a();
            } else {
                // No valid ad to show
                boolean loadIfNecessary = mRewardedVideoHelper.a(false);

                // With no usable ad, the manager receives the object built by b_2.a("Rewarded
                // Video"). It then receives the helper's c() only if the helper's a(false) call
                // returned true.
                mRewardedVideoManager.a(com.ironsource.c.h.b_2.a("Rewarded Video"), this);

                if (loadIfNecessary && mRewardedVideoManager != null) {
                    mRewardedVideoManager.a(mRewardedVideoHelper.c(), AdColonyAdapter.this);
                }
            }

            // A new request is sent after every show attempt, whether or not an ad was shown, so
            // the next fill replaces the stored ad and passes through the listener above.
            com.adcolony.sdk.AdColony.requestInterstitial(mAdapterConfig.getRVZoneId(), mAdColonyRewardedVideoListener);
        } catch (Exception ex) {
            // Mute
        }
    }

    @Override
    public synchronized boolean isRewardedVideoAvailable() {

        boolean available = false;

        try {
            // The raw SDK result goes into the helper. The value returned is the helper's c(),
            // which is the final answer and may differ from the raw result.
            available = mAdColonyRewardedVideo != null && !mAdColonyRewardedVideo.d();
            // Ad availability as returned by the network
            mRewardedVideoHelper.a(available);

            // Final RV availability decision taken by helper class
            available = mRewardedVideoHelper.c();

            log(c_2.a_2.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + available, 1);
        } catch (Exception ex) {
            // Any exception reports the ad as not available.
            available = false;
        }

        return available;
    }

    //
    // /////////INTERSTITIAL API//////////////////////////
    //

    /**
     * Set Interstitial Manager
     *
     * @param interstitialManager manager to be set
     */
    @Override
    public void setInterstitialListener(n interstitialManager) {
        mInterstitialManager = interstitialManager;
    }

    @Override
    public void initInterstitial(final Activity activity, String appKey, final String userId) {
        try {
            // The init timer starts before validation, and init cancels it after configure has run
            // or been skipped. When the validation result's b() is false, the method returns
            // before init.
            startISInitTimer(mInterstitialManager);

            if (!validateConfigBeforeInitAndCallInitFailForInvalid(mAdapterConfig, mInterstitialManager).b()) return;

            final String appID = mAdapterConfig.getISAppId();
            final String isZoneID = mAdapterConfig.getISZoneId();
            final String rvZoneID = mAdapterConfig.getRVZoneId();

            log(c_2.a_2.ADAPTER_API,
                    getProviderName() + ":init(userId: " + userId + ", appID: " + appID + ", isZoneId: " + isZoneID +
                            ", rvZoneId: " + rvZoneID + ")", 1);

            init(activity, userId, "IS", appID, isZoneID, rvZoneID);
        } catch (Exception e) {
        // Mute
        }
    }

    @Override
    public void loadInterstitial() {
        try {
            // If a stored ad is still usable, g is called on the manager at once and no request is
            // sent, so repeated loads reuse the same ad.
            boolean isAdAvailable = mAdColonyInterstitial != null && !mAdColonyInterstitial.d();

            // Trigger the loaded callback right away in case
            // a valid ad is already available.
            if (isAdAvailable) {
                if (mInterstitialManager != null) {
                    mInterstitialManager.g(this);
                }
                return;
            }

            // Marks this request as pending. onRequestFilled reports to the manager only while the
            // flag is set and then clears it, and no-fill clears it as well.
            mDidCallLoad = true;
            startISLoadTimer(mInterstitialManager);

            // The listener is built once and reused for later requests.
            if (mAdColonyInterstitialListener == null) {
                // Ad specific callback(s) for Interstitial
                mAdColonyInterstitialListener = new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial pAd) {
                        log(c_2.a_2.ADAPTER_API,
                                getProviderName() + "mAdColonyInterstitial:onRequestFilled():", 1);
                        // Save an instance of the ad made available so we can show later
                        mAdColonyInterstitial = pAd;
                        cancelISLoadTimer();

                        // The fill is stored even when no load is pending, so a later
                        // loadInterstitial can report it without sending a new request.
                        if (mInterstitialManager != null && mDidCallLoad) {
                            mDidCallLoad = false;
                            mInterstitialManager.g(AdColonyAdapter.this);
                        }
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone pZone) {
                        log(c_2.a_2.ADAPTER_API,
                                getProviderName() + "mAdColonyInterstitial:onRequestNotFilled():zone: " +
                                        pZone.a(), 1);

                        cancelISLoadTimer();
                        mDidCallLoad = false;

                        if (mInterstitialManager != null) {
                            // The no-fill message passed to the manager's b is built from the
                            // provider name and the fixed text.
                            mInterstitialManager.b(com.ironsource.c.h.b_2.f(getProviderName() + ", Interstitial, Request Not Filled"),
                                    AdColonyAdapter.this);
                        }
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial pAd) {
                        log(c_2.a_2.ADAPTER_API,
                                getProviderName() + "mAdColonyInterstitial:onOpened():", 1);

                        // On open, h and then j are called on the manager.
                        if (mInterstitialManager != null) {
                            mInterstitialManager.h(AdColonyAdapter.this);
                            mInterstitialManager.j(AdColonyAdapter.this);
                        }
                    }

                    @Override
                    public void onClosed(AdColonyInterstitial pAd) {
                        log(c_2.a_2.ADAPTER_API, getProviderName() + "mAdColonyInterstitial:onClosed():", 1);

                        // Make sure to get rid of the advert so that the plugin
                        // doesn't report the ad is available when it isn't.

                        if (mInterstitialManager != null) {
                            // Dropping the stored ad after close makes isInterstitialReady and
                            // loadInterstitial stop treating it as available. This happens only
                            // inside the manager null check.
                            mInterstitialManager.i(AdColonyAdapter.this);
                            mAdColonyInterstitial = null;
                        }
                    }
                };
            }

            // Set up the listeners to listen for ad availability.
            com.adcolony.sdk.AdColony.requestInterstitial(mAdapterConfig.getISZoneId(), mAdColonyInterstitialListener);

        } catch (Exception e) {
            // Mute
        }
    }

    public void showInterstitial() {
        //not implemented in this network
    }

    @Override
    public void showInterstitial(String placementName) {
        try {
            log(c_2.a_2.ADAPTER_API,
                    getProviderName() + ":showInterstitial(placementName:" + placementName + ")", 1);

            // Same usability test as loadInterstitial and isInterstitialReady: non-null, and d()
            // false.
            if (mAdColonyInterstitial != null && !mAdColonyInterstitial.d()) {
                // Show the ad
                mAdColonyInterstitial.a();
            } else {
                // No valid ad to show
                mInterstitialManager.c(com.ironsource.c.h.b_2.a("Interstitial"), this);
            }

        } catch (Exception e) {
            // Mute
        }
    }

    @Override
    public boolean isInterstitialReady() {

        boolean isReady = false;

        // Unlike the rewarded video check, the raw SDK result is the answer here and no helper is
        // involved. Any exception reports false.
        try {
            // Ad is ready for showing
            isReady = mAdColonyInterstitial != null && !mAdColonyInterstitial.d();
            log(c_2.a_2.ADAPTER_API, getProviderName() + ":isInterstitialReady():" + isReady, 1);
        } catch (Exception e) {
            isReady = false;
        }

        return isReady;
    }

}
