/*
 * Report call with a caller-chosen HTTP method, a fixed url and an empty JSON-typed body; both
 * success and error yield null.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.net.NetworkPools;

import okhttp3.RequestBody;

public class ReportRequest extends ApiRequest {

    public ReportRequest(HttpMethod method) {
        super(method);
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        return null;
    }

    @Override
    public Object parseError(JsonValue v) {
        return null;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/report/";
    }

    @Override
    public RequestBody buildBody() {
        // Empty rather than null, so methods that require a body still pass OkHttp's check.
        return RequestBody.create(NetworkPools.jsonMediaType, "");
    }
}
