/*
 * Only stores the client and activity through the base constructor; it adds no behavior and
 * subscribes to no messages.
 */
package com.dralevia.deeptown.gamesservices;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public class GpgsStubManager extends BaseGpgsManager{

    
    public GpgsStubManager(GoogleApiClient _client, Activity _activity){
        super(_client, _activity);

    }
    
}
