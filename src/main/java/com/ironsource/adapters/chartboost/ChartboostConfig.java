/*
 * Holds the Chartboost provider's configuration. It lists two mandatory keys and three optional
 * ones, and validates each through overridden hooks that report failures to a c_2 callback. It
 * also returns the app ID and signature read from two settings objects on mProviderSettings.
 */
package com.ironsource.adapters.chartboost;

import com.ironsource.c.a.a_2;
import com.ironsource.c.a.c_2;
import com.ironsource.c.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChartboostConfig extends a_2 {

    /**
     * These key names are shared by the getters, the mandatory-field list and
     * validateMandatoryField, so renaming one means keeping all three in step.
     */
    private final String APP_ID = "appID";
    private final String APP_SIGNATURE = "appSignature";
    private final static String PROVIDER_NAME = "Chartboost";

    ChartboostConfig() {
        super(PROVIDER_NAME);
    }

    public String getRVAppId() {
        // Reads from the JSONObject returned by mProviderSettings.b(); the IS getters below read
        // the same keys from d() instead.
        return mProviderSettings.b().optString(APP_ID);
    }

    public String getRVAppSignature() {
        return mProviderSettings.b().optString(APP_SIGNATURE);
    }

    public String getISAppId() {
        return mProviderSettings.d().optString(APP_ID);
    }

    public String getISAppSignature() {
        return mProviderSettings.d().optString(APP_SIGNATURE);
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> fields = new ArrayList<>();

        fields.add(APP_ID);
        fields.add(APP_SIGNATURE);

        return fields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> fields = new ArrayList<>();

        // Only maxAdsPerSession is checked in validateOptionalField; the other two keys are listed
        // but pass through without any check.
        fields.add("maxAdsPerSession");
        fields.add("maxAdsPerIteration");
        fields.add("requestUrl");

        return fields;
    }

    @Override
    protected void validateOptionalField(JSONObject providerValues, String key, c_2 callback) {
        try {
            if ("maxAdsPerSession".equals(key)) {
                // optInt yields 0 when the key is absent or not numeric, so validateMaxVideos then
                // receives 0 rather than an exception being thrown.
                int maxVideos = providerValues.optInt(key);
                validateMaxVideos(maxVideos, callback);
            }
        } catch (Throwable e) {
            // Any failure inside a check, including a runtime error, is turned into a callback
            // report for this key instead of propagating.
            callback.a(b_2.b(key, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void validateMandatoryField(JSONObject providerValues, String key, c_2 callback) {
        try {
            String value = providerValues.optString(key);
            // Only these two keys reach a validator; any other mandatory key is ignored and
            // triggers no callback.
            if (APP_ID.equals(key)) {
                validateAppId(value, callback);
            } else if (APP_SIGNATURE.equals(key)) {
                validateAppSignature(value, callback);
            }
        } catch (Throwable e) {
            callback.a(b_2.b(key, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject providerValues, c_2 callback) {
        // not needed
    }

    private void validateAppSignature(String value, c_2 callback) {
        validateNonEmptyString(APP_SIGNATURE, value, callback);
    }

    private void validateAppId(String value, c_2 callback) {
        validateNonEmptyString(APP_ID, value, callback);
    }
}
