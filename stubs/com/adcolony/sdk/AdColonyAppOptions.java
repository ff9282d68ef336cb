// Stand-in for the AdColony SDK (not available here): app options (user id, user metadata).
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String userId;
    private AdColonyUserMetadata userMetadata;

    public AdColonyAppOptions a(String userId) {
        this.userId = userId;
        return this;
    }

    public AdColonyUserMetadata b() {
        return userMetadata;
    }

    public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata metadata) {
        this.userMetadata = metadata;
        return this;
    }
}
