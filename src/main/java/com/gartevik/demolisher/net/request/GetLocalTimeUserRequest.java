/*
 * Variant of GetUserRequest that can add the device's current epoch milliseconds as local_time; it
 * parses replies exactly as the parent does.
 */
package com.gartevik.demolisher.net.request;

import okhttp3.RequestBody;

public class GetLocalTimeUserRequest extends GetUserRequest {

    private boolean localTime = false;

    public GetLocalTimeUserRequest() {
        method = HttpMethod.GET;
    }

    public void enableLocalTime() {
        this.localTime = true;
    }

    @Override
    public String getUrl() {
        // The time is read each time getUrl is called. Without enableLocalTime, the url carries no
        // query string at all.
        return localTime ? "http://203.0.113.10:3001/api/users/get?local_time=" + Long.toString(System.currentTimeMillis()) : "http://203.0.113.10:3001/api/users/get";
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
