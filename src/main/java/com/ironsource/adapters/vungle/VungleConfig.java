/*
 * Holds the Vungle provider settings and the field rules the base config class uses to validate
 * them. The rewarded video app id and the server-to-server flag are read from b() provider
 * settings, and the interstitial app id from d(). AppID is the only mandatory field, and four keys
 * are optional. The validate hooks take one key at a time and record any failure in the shared
 * result object instead of throwing.
 */
package com.ironsource.adapters.vungle;

import com.ironsource.c.a.a_2;
import com.ironsource.c.a.c_2;
import com.ironsource.c.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public class VungleConfig extends a_2 {
    
    private static final String PROVIDER_NAME = "Vungle";
    // adapter fields
    private static final String APP_ID = "AppID";
    private static final String S2S_CALLBACKS = "S2SCallbacks";
    
    VungleConfig(){
        super(PROVIDER_NAME);
    }
    
    /**
     * optString returns an empty string when AppID is absent, so callers get "" rather than null.
     */
    public String getRVAppId(){
        return mProviderSettings.b().optString(APP_ID);
    }
    
    public String getISAppId(){
        return mProviderSettings.d().optString(APP_ID);
    }
    
    /**
     * Case-insensitive match: "TRUE" turns it on, while "1", "yes" or a missing key (an empty
     * string) leave it off.
     */
    public boolean isServerToServerEnabled() {
        return "true".equalsIgnoreCase(getS2SCallbacks());
    }
    
    private String getS2SCallbacks() {
        return mProviderSettings.b().optString(S2S_CALLBACKS);
    }
    
    int getMaxRVAdsPerIteration(){
        return getMaxRVAdsPerIterationToPresent();
    }
    
    int getMaxISAdsPerIteration(){
        return getMaxISAdsPerIterationToPresent();
    }
    
    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<String>();
        mandatoryFields.add(APP_ID);
        return mandatoryFields;
    }
    
    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<String>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add(S2S_CALLBACKS);
        optionalFields.add("requestUrl");
        return optionalFields;
    }
    
    @Override
    protected void validateOptionalField(JSONObject configuration, final String key, c_2 allConfigurationsValidationResult) {
        try {
            // Only maxAdsPerSession is range-checked. optInt gives 0 for a missing or non-numeric
            // value, so that 0 is what gets validated.
            if ("maxAdsPerSession".equals(key)) {
                int value = configuration.optInt(key);
                validateMaxVideos(value, allConfigurationsValidationResult);
            }
        } catch (Throwable e) {
            // Any exception becomes a validation error for this key in the shared result instead
            // of propagating.
            allConfigurationsValidationResult.a(b_2.b(key, PROVIDER_NAME, null));
        }
    }
    
    private void validateAppId(String appId, c_2 providerValidationResult) {
        validateNonEmptyString(APP_ID, appId, providerValidationResult);
    }
    
    @Override
    protected void validateMandatoryField(JSONObject configuration, final String key, c_2 allConfigurationsValidationResult) {
        try{
            String value = configuration.optString(key);

            // Only AppID is checked. An absent key arrives here as an empty string.
            if (APP_ID.equals(key)) {
                validateAppId(value, allConfigurationsValidationResult);
            }
        }
        catch (Throwable e) {
            allConfigurationsValidationResult.a(b_2.b(key, PROVIDER_NAME, null));
        }
    }
    
    @Override
    protected void adapterPostValidation(JSONObject configurations,c_2 allConfigurationsValidationResult){
    
    }
}
