package com.ironsource.adapters.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.c.a.a_2;
import com.ironsource.c.b_2;
import com.ironsource.c.d.c_2;
import com.ironsource.c.d.d_2;
import com.ironsource.c.e.k;
import com.ironsource.c.f.n;
import com.ironsource.c.f.y;
import com.ironsource.c.g_2;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

class VungleAdapter extends b_2 implements EventListener {
    
    private static final String VERSION = "3.2.0";
    private static final String CORE_SDK_VERSION = "4.1.0";
    private VunglePub mVunglePub;
    private y mRewardedVideoManager;
    private n mInterstitialManager;
    // adapter configurations
    private VungleConfig mAdapterConfig;
    private VungleConfig mVungleConfig;
    /**
     * Set only by loadInterstitial when no ad is playable. Cleared by the first interstitial
     * playable change, so each pending load gets exactly one result.
     */
    private boolean mDidCallLoad;
    
    private VungleAdapter(String providerName, String providerTypeForReflection) {
        super(providerName, providerTypeForReflection);
        mDidCallLoad = false;
        mAdapterConfig = new VungleConfig();
    }
    
    public static VungleAdapter startAdapter(String name, String providerTypeForReflection) {
        return new VungleAdapter(name, providerTypeForReflection);
    }
    
    @Override
    protected a_2 getConfig() {
        return mAdapterConfig;
    }
    
    @Override
    public int getMaxAdsPerSession(g_2.a_2 adUnit) {
        int maxAdsPerSession = 0;
        // Any ad unit not listed here gets 0.
        switch (adUnit) {
            case REWARDED_VIDEO:
                maxAdsPerSession = mAdapterConfig.getMaxRewardedVideosPerSession();
                break;
            case INTERSTITIAL:
                maxAdsPerSession = mAdapterConfig.getMaxInterstitialsPerSession();
                break;
            case BANNER:
                maxAdsPerSession = mAdapterConfig.getMaxBannersPerSession();
                break;
            default:
                break;
        }
        return maxAdsPerSession;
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
    
    
    // Rewarded Video API
    @Override
    public void setAge(int age){
        
    }
    
    @Override
    public void setGender(String gender){
        
    }
    
    @Override
    public void setMediationSegment(String segment) {
        
    }
    
    private final int RV_AD_UNIT = 0;
    @Override
    public void initRewardedVideo(final Activity activity, final String appKey, final String userId) {
        // Run the init on UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // set current ad unit for event listeners
                mAdUnit = RV_AD_UNIT;
                mRewardedVideoHelper.b();
                mVungleConfig = mAdapterConfig;
                    
                // An invalid config ends init here, before the RV timer starts and before
                // VunglePub is touched.
                if (!validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mVungleConfig, mRewardedVideoManager).b())
                    return;
                // start timer for RV
                startRVTimer(mRewardedVideoManager);
                
                // app id must be valid at this stage
                String appID = mVungleConfig.getRVAppId();
                
                log(c_2.a_2.ADAPTER_API, getProviderName() + ":init(userId:" + userId + " , appId:" + appID + ")", 1);
                mVunglePub = VunglePub.getInstance();
                        
                boolean isInitialized = mVunglePub.init(activity, appID);
                
                // Server-to-server rewards need both S2SCallbacks set to "true" and a non-empty
                // userId. The user id goes on the global AdConfig, which exists only after init.
                if (mVungleConfig.isServerToServerEnabled() && !TextUtils.isEmpty(userId)) {
                    AdConfig adConfig = mVunglePub.getGlobalAdConfig();
                    adConfig.setIncentivized(true);
                    adConfig.setIncentivizedUserId(userId);
                }
                
                // On RV init failure no listener is set and no init-fail callback is sent. Only
                // the availability call below reports anything.
                if (isInitialized) {
                    // if init was successful, go ahead and set our event listener to be called upon ad events
                    mVunglePub.setEventListeners(VungleAdapter.this);
                } else {
                    // The manager is notified only when this call returns true.
                    if (mRewardedVideoHelper.a(false)) {
                        // only send an event to the manager in case the ad availability has changed
                        if (mRewardedVideoManager != null) {
                            mRewardedVideoManager.a(mRewardedVideoHelper.c(), VungleAdapter.this);
                        }
                    }
                }
            }
        });
    }
    
    @Override
    public void onResume(Activity activity) {
        
        log(c_2.a_2.ADAPTER_API, getProviderName() + ":onResume()", 1);
        
        // Before either init has created mVunglePub, lifecycle calls are only logged.
        if (mVunglePub != null) {
            mVunglePub.onResume();
        }
    }
    
    @Override
    public void onPause(Activity activity) {
        
        log(c_2.a_2.ADAPTER_API, getProviderName() + ":onPause()", 1);
        
        if (mVunglePub != null) {
            mVunglePub.onPause();
        }
    }
    
    /**
     * Does nothing; showing requires a placement
     */
    public void showRewardedVideo(){  }
    
    /**
     * Shows the video
     */
    @Override
    public void showRewardedVideo(String placementId){
        
        log(c_2.a_2.ADAPTER_API, getProviderName() + ":showRewardedVideo"+"(placement:"+placementId+")", 1);
        
        // Before any init has run, mVunglePub is null and the call returns without reporting
        // anything.
        if (mVunglePub != null) {
            if (mVunglePub.isAdPlayable()) {
                
                // This AdConfig is created fresh for each play and marked incentivized. It is
                // separate from the global one set during init.
                AdConfig adConfig = new AdConfig();
                adConfig.setIncentivized(true);
                mAdUnit = RV_AD_UNIT;
                mVunglePub.playAd(adConfig);
                
                // onAdEnd later passes mRewardedVideoHelper.a() to mRewardedVideoConfig.a to pick
                // the placement it reports. The placement must therefore be recorded here for each
                // show.
                mRewardedVideoHelper.a(placementId);
            } else {
                // The show failure is sent first; the availability update follows only when this
                // call returned true.
                boolean availabilityChanged = mRewardedVideoHelper.a(false);
                
                mRewardedVideoManager.a(com.ironsource.c.h.b_2.a("Rewarded Video"), this);
                
                // only call the manager in case of false-true or true-false changes
                if (availabilityChanged && mRewardedVideoManager != null) {
                    mRewardedVideoManager.a(mRewardedVideoHelper.c(), this);
                }
            }
        }
    }
    
    /**
     * Indicates whether there is an available video
     */
    @Override
    public boolean isRewardedVideoAvailable(){
        
        // update ad availability (callback will call event listener only on status change)
        boolean isReady = (mVunglePub != null) && (mVunglePub.isAdPlayable());
        
        // The value returned is read back from the helper after isReady is passed in, not isReady
        // itself.
        mRewardedVideoHelper.a(isReady);
        boolean rvAvailability = mRewardedVideoHelper.c();
        log(c_2.a_2.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + rvAvailability, 1);
        return rvAvailability;
    }
    
    @Override
    public void setRewardedVideoListener(y rewardedVideoManager) {
        mRewardedVideoManager = rewardedVideoManager;
    }
    
    private final int IS_AD_UNIT = 1;
    /**
     * VunglePub callbacks carry no ad unit, so this field alone decides which manager receives
     * them. Each init sets it on the UI thread, and each show sets it to the unit being played, so
     * events during a show reach that unit's manager. Only 0 and 1 are ever assigned.
     */
    private int mAdUnit = RV_AD_UNIT; // Start as Rewarded Video
    
    // Event Listeners
    @Override
    public void onAdStart() {
        
        d_2.c().a(c_2.a_2.INTERNAL, "onAdStart", 1);
        
        if (mAdUnit == RV_AD_UNIT){
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.d(VungleAdapter.this);
                mRewardedVideoManager.g(VungleAdapter.this);
            }
        } else if (mAdUnit == IS_AD_UNIT){
            if (mInterstitialManager != null) {
                mInterstitialManager.h(VungleAdapter.this);
                mInterstitialManager.j(VungleAdapter.this);
            }
        }
    }
    
    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        
        d_2.c().a(c_2.a_2.INTERNAL, "onAdEnd(wasSuccessfulView: " + wasSuccessfulView +
                ", wasCallToActionClicked:" + wasCallToActionClicked + ")", 1);
        
        if (mAdUnit == RV_AD_UNIT){
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.h(VungleAdapter.this);
                
                // The reward is reported only for a successful view, and always before the f call.
                // The call-to-action flag is only logged.
                if (wasSuccessfulView) {
                    // Notify to listener that this ad was successful view
                    k placement = mRewardedVideoConfig.a(mRewardedVideoHelper.a());
                    
                    mRewardedVideoManager.a(placement, VungleAdapter.this);
                }
                mRewardedVideoManager.f(VungleAdapter.this);
                
                // Playability is read again after the ad ends, because the next ad may or may not
                // be ready yet.
                boolean isAdPlayable = mVunglePub.isAdPlayable();
                
                if(mRewardedVideoHelper.a(isAdPlayable)) {
                    if (mRewardedVideoManager != null) {
                        mRewardedVideoManager.a(mRewardedVideoHelper.c(), VungleAdapter.this);
                    }
                }
            }
        } else if (mAdUnit == IS_AD_UNIT){
            if (mInterstitialManager != null) {
                mInterstitialManager.i(VungleAdapter.this);
            }
        }
    }
    
    @Override
    public void onAdUnavailable(String reason) {
        
        d_2.c().a(c_2.a_2.INTERNAL, "onAdUnavailable", 1);
        
        // For RV the availability update is sent before the error. Interstitial reports only the
        // error, the same one showInterstitial sends on failure.
        if (mAdUnit == RV_AD_UNIT){
            // only send the notification if we have a change in the ad availability
            if(mRewardedVideoHelper.a(false) && mRewardedVideoManager != null)
                mRewardedVideoManager.a(mRewardedVideoHelper.c(), VungleAdapter.this);
            com.ironsource.c.d.b_2 error = com.ironsource.c.h.b_2.a("Rewarded Video");
            mRewardedVideoManager.a(error, this);
        } else if (mAdUnit == IS_AD_UNIT){
            if (mInterstitialManager != null){
                com.ironsource.c.d.b_2 error = com.ironsource.c.h.b_2.a("Interstitial");
                mInterstitialManager.c(error, this);
            }
        }
    }
    
    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        
        d_2.c().a(c_2.a_2.INTERNAL, "onAdPlayableChanged", 1);
        
        if (mAdUnit == RV_AD_UNIT){
            cancelRVTimer();
            // ad availability changed
            if(mRewardedVideoHelper.a(isAdPlayable) && mRewardedVideoManager != null) {
                // The manager is notified only when the helper call returns true, so repeated
                // identical states are not re-sent.
                mRewardedVideoManager.a(mRewardedVideoHelper.c(), VungleAdapter.this);
            }
        } else if (mAdUnit == IS_AD_UNIT && mDidCallLoad){
            
            // Cleared before reporting, so a later playable change without a new load is ignored.
            mDidCallLoad = false;
            
            // cancel IS load timer
            cancelISLoadTimer();
            
            if (mInterstitialManager != null){
                if (isAdPlayable){
                    mInterstitialManager.g(this);
                }else {
                    com.ironsource.c.d.b_2 error = com.ironsource.c.h.b_2.f("Interstitial Load Fail, " + getProviderName() + " - No ads available");
                    mInterstitialManager.b(error, this);
                }
            }
        }
    }
    
    // Interstitial API
    @Override
    public void setInterstitialListener(n interstitialManager) {
        mInterstitialManager = interstitialManager;
    }
    
    @Override
    public void initInterstitial(final Activity activity, final String appKey, final String userId) {
        // Run the init on UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // set current ad unit for event listeners
                mAdUnit = IS_AD_UNIT;
                mVungleConfig = mAdapterConfig;
                    
                    if (!validateConfigBeforeInitAndCallInitFailForInvalid(mVungleConfig, mInterstitialManager).b())
                        return;
                // start timer
                startISInitTimer(mInterstitialManager);
                
                // app id must be valid at this stage
                String appID = mVungleConfig.getISAppId();
                
                log(c_2.a_2.ADAPTER_API, getProviderName() + ":init(userId:" + userId + " , appId:" + appID + ")", 1);
                mVunglePub = VunglePub.getInstance();
                        
                boolean isInitialized = mVunglePub.init(activity, appID);
                
                AdConfig adConfig = mVunglePub.getGlobalAdConfig();
                // The global AdConfig is set here whether or not init succeeded. If both units run
                // on the same VunglePub instance, the later init's incentivized flag replaces the
                // earlier one.
                adConfig.setIncentivized(false);

                
                // cancel timer
                cancelISInitTimer();
                
                if (isInitialized) {
                    // if init was successful, go ahead and set our event listener to be called upon ad events
                    mVunglePub.setEventListeners(VungleAdapter.this);
                    
                    if (mInterstitialManager != null) {
                        mInterstitialManager.f(VungleAdapter.this); // Init Success
                    }
                    
                } else {
                    if (mInterstitialManager != null) {
                        com.ironsource.c.d.b_2 error = com.ironsource.c.h.b_2.b("Adapter initialization failure - " + getProviderName(), "Interstitial");
                        mInterstitialManager.a(error, VungleAdapter.this); // Init fail
                    }
                }
            }
        });
    }
    
    @Override
    public void loadInterstitial(){
        if (mInterstitialManager != null){
            
            // If an ad is already playable, load succeeds at once and no load timer starts.
            // Otherwise the result comes from the next playable change or from the load timer.
            if (mVunglePub.isAdPlayable()) {
                //ad available
                mInterstitialManager.g(this);
            } else {
                // mark as did call load, the result is reported on the next playable change or by the load timer
                mDidCallLoad = true;
                
                // start interstitial load timer
                startISLoadTimer(mInterstitialManager);
            }
        }
    }
    
    /**
     * Does nothing; showing requires a placement
     */
    public void showInterstitial(){
        
    }
    
    /**
     * Shows the ad to the user
     * @param placementId
     */
    @Override
    public void showInterstitial(String placementId){
        if (mVunglePub != null && mVunglePub.isAdPlayable()) {
            mAdUnit = IS_AD_UNIT;
            mVunglePub.playAd();
        } else {
            if (mInterstitialManager != null) {
                com.ironsource.c.d.b_2 error = com.ironsource.c.h.b_2.a("Interstitial");
                mInterstitialManager.c(error, this);
            }
        }
    }
    
    /**
     * Indicates if the ad is ready to be shown
     * @return true/false
     */
    @Override
    public boolean isInterstitialReady(){
        // Unlike the RV check, this reads the SDK directly and does not update any helper state.
        return (mVunglePub != null) && (mVunglePub.isAdPlayable());
    }
}
