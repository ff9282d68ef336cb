/*
 * Receives the outcome of a request, whether a parsed result, a failure or a cancellation, each
 * with untyped data.
 */
package com.gartevik.demolisher.net.request;

public interface ResponseCallback {

    void onResult(Object data);

    void onFailure(Object data);

    void onCancel(Object data);

}
