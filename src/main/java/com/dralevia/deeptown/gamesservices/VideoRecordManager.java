/*
 * Opens the Play Games video capture overlay when OPEN_VIDEO_RECORD_VIEW arrives. The constructor
 * registers with MessageDispatcher. The message is ignored while the client is disconnected or the
 * device cannot capture video; otherwise the overlay intent is started with
 * startActivityForResult.
 */
package com.dralevia.deeptown.gamesservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

public class VideoRecordManager extends BaseGpgsManager implements MessageObserver{
    
    public VideoRecordManager(GoogleApiClient _client, Activity _activity){
        super(_client, _activity);
        MessageDispatcher.register(this);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"OPEN_VIDEO_RECORD_VIEW"};
    }

    @Override
    public void onMessage(String message, Object obj) {
        // Both conditions must hold, and a device without capture support gets no message or other
        // feedback.
        if (message.equals("OPEN_VIDEO_RECORD_VIEW") && isClientConnected()){
            if (Games.Videos.isCaptureSupported(client)) {
                // Open overlay.
                Intent intent = Games.Videos.getCaptureOverlayIntent(client);
                activity.startActivityForResult(intent,777);
            }
        }


    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
