/*
 * Receives one outcome per call from AuthHttpClient: either the raw response body or a failure.
 */
package com.gartevik.demolisher.net.request;

public interface ResponseListener {
    public void onFailure();
    public void onSuccess(final String response);
}
