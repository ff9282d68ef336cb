/*
 * Toggles playback of one voice clip from a play/pause button built in the editor. Clicks ask the
 * game lifecycle to play or stop the clip named by voxId. The icons change only on
 * VOX_PLAYBACK_STARTED and VOX_PLAYBACK_STOPPED messages, so the button shows what the playback
 * side reports. setVoxId should be called before the first click, and init must run before any
 * message arrives, since updateIcons uses the icons it finds.
 */
package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class VoxPlayButton implements MessageObserver, IActorScript {

    CompositeActor rootActor;
    Image playIcon;
    Image pauseIcon;

    /**
     * Set directly by startPlayback and stopPlayback and again by messages; decides what the next
     * click does.
     */
    boolean playing;

    private String voxId;

    public VoxPlayButton() {
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor composite) {
        rootActor = composite;
        playIcon = (Image) composite.getItem("play");
        pauseIcon = (Image) composite.getItem("pause");

        composite.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The click toggles on the playing flag, not on which icon is shown.
                if (playing) {
                    stopPlayback();
                } else {
                    startPlayback();
                }
            }
        });

        updateIcons();
    }

    public void setVoxId(String voxId) {
        this.voxId = voxId;
    }

    @Override
    public void act(float delta) {

    }

    public void hide() {
        rootActor.setVisible(false);
    }

    public void show() {
        rootActor.setVisible(true);
    }

    @Override
    public void dispose() {

    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * playing is set at once, so a second click stops even if the started message has not arrived;
     * the icons wait for that message.
     */
    public void startPlayback() {
        playing = true;
        MessageDispatcher.getGame().lifecycle.playVox(voxId);
    }

    public void stopPlayback() {
        MessageDispatcher.getGame().lifecycle.stopVox();
        playing = false;
    }

    private void updateIcons() {

        playIcon.setVisible(!playing);
        pauseIcon.setVisible(playing);
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "VOX_PLAYBACK_STARTED", "VOX_PLAYBACK_STOPPED"
        };
    }

    @Override
    public void onMessage(String messageType, Object payload) {
        if (messageType.equals("VOX_PLAYBACK_STARTED")) {
            // Only a start for this button's own clip shows the pause icon; a start for another
            // clip leaves this button unchanged.
            if (((String) payload).equals(voxId)) {
                playing = true;
                updateIcons();
            }
        } else if (messageType.equals("VOX_PLAYBACK_STOPPED")) {
            // Any stop message resets this button, whichever clip stopped.
            playing = false;
            updateIcons();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
