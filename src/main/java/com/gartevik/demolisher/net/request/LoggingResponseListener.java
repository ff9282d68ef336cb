/*
 * OkHttp callback that only logs the outcome through Log2. It passes the exception on failure and
 * the Response object on success, and never reads the body.
 */
package com.gartevik.demolisher.net.request;

import com.gartevik.demolisher.util.Log2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class LoggingResponseListener implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        Log2.log("failure 111111111111", e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log2.log("success 111111111111", response);
    }
}
