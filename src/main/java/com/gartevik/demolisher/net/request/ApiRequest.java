/*
 * Base type for every API call. RequestManager keys callbacks by the request instance, and each
 * subclass supplies the HTTP method, the url, the body, and the parsing of success and error JSON.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;

import okhttp3.RequestBody;

public abstract class ApiRequest {
    public HttpMethod method;

    public ApiRequest(HttpMethod method) {
        this.method = method;
    }

    /**
     * Leaves method null, so subclasses that use this constructor assign it in their own
     * constructor.
     */
    public ApiRequest() {
    }

    public abstract Object parseSuccess(JsonValue v);
    public abstract Object parseError(JsonValue v);
    public abstract String getUrl();
    public abstract RequestBody buildBody();
}
