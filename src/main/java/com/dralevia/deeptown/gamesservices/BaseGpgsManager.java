/*
 * Holds the Games API client and the activity that the Games service managers share, and reports
 * whether that client is connected.
 */
package com.dralevia.deeptown.gamesservices;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGpgsManager {

    protected GoogleApiClient client;

    protected Activity activity;


    public BaseGpgsManager(GoogleApiClient _client,  Activity _activity){
        this.client = _client;
        this.activity = _activity;
    }

    public boolean isClientConnected(){
        return client.isConnected();
    }

}
