// Stand-in for the ironSource mediation SDK (not available here): AbstractAdapterConfig, which validates an
// adapter's provider settings through the fields and checks the adapter's config declares.
package com.ironsource.c.a;

import com.ironsource.c.e.o;
import com.ironsource.c.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class a_2 {
    private static final String MAX_ADS_PER_SESSION = "maxAdsPerSession";
    private static final String MAX_ADS_PER_ITERATION = "maxAdsPerIteration";

    private final String providerName;
    protected o mProviderSettings;

    public a_2(String providerName) {
        this.providerName = providerName;
        this.mProviderSettings = new o();
    }

    protected abstract ArrayList<String> initializeMandatoryFields();

    protected abstract ArrayList<String> initializeOptionalFields();

    protected abstract void validateMandatoryField(JSONObject settings, String field, c_2 result);

    protected abstract void validateOptionalField(JSONObject settings, String field, c_2 result);

    protected abstract void adapterPostValidation(JSONObject settings, c_2 result);

    /** Validates the rewarded-video settings: every mandatory field, the optional ones present, then the adapter's own check. */
    public c_2 isValid() {
        c_2 result = new c_2();
        JSONObject settings = mProviderSettings.b();
        for (String field : initializeMandatoryFields()) {
            validateMandatoryField(settings, field, result);
        }
        for (String field : initializeOptionalFields()) {
            if (settings.has(field)) {
                validateOptionalField(settings, field, result);
            }
        }
        adapterPostValidation(settings, result);
        return result;
    }

    protected void validateNonEmptyString(String key, String value, c_2 result) {
        if (value == null || value.trim().isEmpty()) {
            result.a(b_2.b(key, providerName, key + " value is empty"));
        }
    }

    protected void validateMaxVideos(int maxVideos, c_2 result) {
        if (maxVideos <= 0) {
            result.a(b_2.b(MAX_ADS_PER_SESSION, providerName, MAX_ADS_PER_SESSION + " value should be > 0"));
        }
    }

    protected int getMaxRVAdsPerIterationToPresent() {
        return mProviderSettings.b().optInt(MAX_ADS_PER_ITERATION, Integer.MAX_VALUE);
    }

    protected int getMaxISAdsPerIterationToPresent() {
        return mProviderSettings.d().optInt(MAX_ADS_PER_ITERATION, Integer.MAX_VALUE);
    }

    public int getMaxRewardedVideosPerSession() {
        return mProviderSettings.b().optInt(MAX_ADS_PER_SESSION, Integer.MAX_VALUE);
    }

    public int getMaxInterstitialsPerSession() {
        return mProviderSettings.d().optInt(MAX_ADS_PER_SESSION, Integer.MAX_VALUE);
    }

    public int getMaxBannersPerSession() {
        return Integer.MAX_VALUE;
    }
}
