/*
 * Holds the Tapjoy provider's configuration. The getters read the SDK key and placement names from
 * settings objects held in the inherited mProviderSettings. The overridden hooks name the
 * mandatory and optional keys and check each mandatory key's value.
 */
package com.ironsource.adapters.tapjoy;

import com.ironsource.c.a.a_2;
import com.ironsource.c.a.c_2;
import com.ironsource.c.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public class TapjoyConfig extends a_2 {

    private final String SDK_KEY = "sdkKey";
    private final String PLACEMENT_NAME = "placementName";
    private static final String PROVIDER_NAME = "Tapjoy";


    TapjoyConfig() {
        super(PROVIDER_NAME);
    }

    public String getSdkKey() {
        // optString returns an empty string when the key is absent, so callers get "" rather than
        // null.
        return mProviderSettings.b().optString(SDK_KEY);
    }

    public String getRVPlacementName() {
        return mProviderSettings.b().optString(PLACEMENT_NAME);
    }

    public String getISPlacementName() {
        // Rewarded-video and interstitial share the "placementName" key but read it from different
        // settings objects, b() versus d().
        return mProviderSettings.d().optString(PLACEMENT_NAME);
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    //validation  and mandatory fields
    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<String>();
        // Each key listed here is checked by validateMandatoryField below.
        mandatoryFields.add(SDK_KEY);
        mandatoryFields.add(PLACEMENT_NAME);

        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<String>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");
        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject settings, String field, c_2 listener) {

    }

    @Override
    protected void validateMandatoryField(JSONObject settings, String field, c_2 errorListener) {
        // Anything thrown during lookup or validation is reported through errorListener.a, with an
        // error built from the field and provider name.
        try {
            // A missing key yields "" here, not an exception, so validateNonEmptyString handles
            // the absent case.
            String valueToValidate = settings.optString(field);

            if (SDK_KEY.equals(field)) {
                validateNonEmptyString(SDK_KEY, valueToValidate, errorListener);

            } else if (PLACEMENT_NAME.equals(field)) {
                validateNonEmptyString(PLACEMENT_NAME, valueToValidate, errorListener);
            }
        } catch (Throwable e) {
            // missing field
            errorListener.a(b_2.b(field, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject settings, c_2 errorListener) {

    }
}
