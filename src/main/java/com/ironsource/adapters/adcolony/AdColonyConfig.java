/*
 * Supplies the AdColony settings the adapter reads. App and zone ids come from two sections of the
 * provider settings: b() feeds the rewarded video getters and d() feeds the interstitial getters.
 * It also lists the mandatory and optional field names and checks each field, adding any failure
 * to the passed c_2 result.
 */
package com.ironsource.adapters.adcolony;

import com.ironsource.c.a.a_2;
import com.ironsource.c.a.c_2;
import com.ironsource.c.e.o;
import com.ironsource.c.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdColonyConfig extends a_2 {

    private static final String APP_ID = "appID";
    static final String ZONE_ID = "zoneId";

    private static final String PROVIDER_NAME = "AdColony";

    AdColonyConfig() {
        super(PROVIDER_NAME);
    }

    public o getProviderSettings() {
        return this.mProviderSettings;
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    public String getRVAppId() {
        // optString gives an empty string for a missing key, so these getters never return null.
        return mProviderSettings.b().optString(APP_ID);
    }

    public String getRVZoneId() {
        return mProviderSettings.b().optString(ZONE_ID);
    }

    public String getISAppId() {
        return mProviderSettings.d().optString(APP_ID);
    }

    public String getISZoneId() {
        return mProviderSettings.d().optString(ZONE_ID);
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        // A new list is built on each call, and it holds both mandatory keys.
        ArrayList<String> mandatoryFields = new ArrayList<String>();
        mandatoryFields.add(APP_ID);
        mandatoryFields.add(ZONE_ID);

        return mandatoryFields;
    }

    @Override
    protected void validateMandatoryField(JSONObject adapterSettings, String field, c_2 validationResult) {

        try {
            // optString keeps a missing field from throwing, so an absent value reaches the
            // empty-value checks below. Any throwable adds an error built by b_2.b with a null
            // message.
            String mandatoryField = adapterSettings.optString(field);

            if (APP_ID.equals(field)) {
                validateAppId(mandatoryField, validationResult);
            } else if (ZONE_ID.equals(field)) {
                validateZoneId(mandatoryField, validationResult);
            }

        } catch (Throwable e) {
            validationResult.a(b_2.b(field, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject adSourceData, c_2 validationResult) {
        // No post validations for this network
    }

    private void validateAppId(String appIdValue, c_2 validationResult) {
        // The app id uses the shared non-empty check, while the zone id uses its own check below
        // with a custom message.
        validateNonEmptyString(APP_ID, appIdValue, validationResult);
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {

        ArrayList<String> optionalFields = new ArrayList<String>();
        // Only maxAdsPerSession is checked in validateOptionalField; the other two names are
        // listed but not checked there.
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");

        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject adapterSettings, String field, c_2 validationResult) {

        try {
            if ("maxAdsPerSession".equals(field)) {
                // optInt gives 0 for a missing or non-numeric value, and validateMaxVideos
                // receives that 0.
                validateMaxVideos(adapterSettings.optInt(field), validationResult);
            }
        } catch (Throwable e) {
            validationResult.a(b_2.b(field, PROVIDER_NAME, null));
        }

    }

    private void validateZoneId(String zoneIdValue, c_2 validationResult) {

        // Rejects null or empty values only, so an id made of spaces passes.
        if (zoneIdValue == null || zoneIdValue.equals("")) {
            // zoneID was not found
            validationResult.a(b_2.b(ZONE_ID, PROVIDER_NAME, "zoneId value is empty, please enter correct one."));
        }
    }

}
