/*
 * Holds the AppLovin provider configuration. It reads "sdkKey" from two settings objects and
 * declares which config keys are mandatory and which are optional, checking them through
 * validation hooks overridden from a_2. A throwable raised during a field check is reported to the
 * listener through b_2.b, with the key and provider name, instead of propagating.
 */
package com.ironsource.adapters.applovin;

import com.ironsource.c.a.a_2;
import com.ironsource.c.a.c_2;
import com.ironsource.c.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppLovinConfig extends a_2 {
    private static final String PROVIDER_NAME = "AppLovin";

    /**
     * Used both as the lookup key and as the mandatory field name, so reads and validation stay in
     * sync.
     */
    private final String SDK_KEY = "sdkKey";

    AppLovinConfig() {
        super(PROVIDER_NAME);
    }

    // get the RV relevant sdk key
    public String getRVSDKKey(){
        // optString yields an empty string rather than null when the key is missing.
        return mProviderSettings.b().optString(SDK_KEY);
    }

    // get the IS relevant sdk key
    public String getISSDKKey(){
        return mProviderSettings.d().optString(SDK_KEY);
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }
    
    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryKeys = new ArrayList<>();
        mandatoryKeys.add(SDK_KEY);
        return mandatoryKeys;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalKeys = new ArrayList<>();
        optionalKeys.add("maxAdsPerSession");
        optionalKeys.add("maxAdsPerIteration");
        optionalKeys.add("requestUrl");
        return optionalKeys;
    }

    @Override
    protected void validateMandatoryField(JSONObject config, String key, c_2 listener) {
        try {
            String value = config.optString(key);

            // Any other key passes without checks, since sdkKey is the only mandatory field.
            if (SDK_KEY.equals(key)) {
                validateSdkKey(value, listener);
            } 
        } catch (Throwable e) {
            listener.a(b_2.b(key, PROVIDER_NAME, null));
        }
    }

    /**
     * Adds no cross-field checks after the per-field validation.
     */
    @Override
    protected void adapterPostValidation(JSONObject adapterConfig, c_2 listener) {
    }

    private void validateSdkKey(String key, c_2 listener) {
        validateNonEmptyString(SDK_KEY, key, listener);
    }

    @Override
    protected void validateOptionalField(JSONObject adapterConfig, String key, c_2 listener) {
        try {
            if ("maxAdsPerSession".equals(key)) {
                // optInt gives 0 for a missing or non-numeric value, and that 0 is passed on to
                // validateMaxVideos; the other two optional keys go unchecked.
                validateMaxVideos(adapterConfig.optInt(key), listener);
            }
        } catch (Throwable e) {
            listener.a(b_2.b(key, PROVIDER_NAME, null));
        }
    }

}
