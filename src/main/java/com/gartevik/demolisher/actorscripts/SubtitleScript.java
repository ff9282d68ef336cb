/*
 * Shows voice-over subtitles near the bottom centre of the stage. A VOX_PLAYBACK_STARTED message
 * loads the subtitle track for the given id and restarts the clock, and act then shows whichever
 * line the track reports for the elapsed time. VOX_PLAYBACK_STOPPED drops the track and hides the
 * actor.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.SubtitleLineVO;
import com.gartevik.demolisher.data.vo.SubtitleTrackVO;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class SubtitleScript implements MessageObserver, IActorScript {

    CompositeActor actor;
    float elapsedTime;
    SubtitleTrackVO track;
    private Label label;

    public SubtitleScript() {
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor actor) {
        this.actor = actor;
        // Subtitles never take touches, so they don't block input on what lies beneath.
        this.actor.setTouchable(Touchable.disabled);
        this.label = (Label) this.actor.getItem("lbl");
        this.label.setWrap(true);

        this.actor.setY(20);
        // Centres horizontally: an 800-wide stage and a 400-wide actor give x = 200.
        this.actor.setX(MessageDispatcher.getGame().stage.getWidth() / 2f - actor.getWidth() / 2);
        this.actor.setVisible(false);
    }

    @Override
    public void act(float delta) {
        if (track != null) {
            SubtitleLineVO line = track.getCurrentLine(elapsedTime);
            if (line != null) {
                this.actor.setVisible(true);
                label.setText(MessageDispatcher.localize(line.getText()));
            } else {
                label.setText("");
            }
            // The clock advances after the lookup, so the first frame reads the line at time 0.
            elapsedTime += delta;
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"VOX_PLAYBACK_STARTED", "VOX_PLAYBACK_STOPPED"};
    }

    @Override
    public void onMessage(String messageType, Object params) {
        if (messageType.equals("VOX_PLAYBACK_STARTED")) {
            // The start message's parameter is the subtitle track id.
            String txtID = (String) params;
            track = MessageDispatcher.getGame().saveData.getSubtitleTrack(txtID);
            elapsedTime = 0;
        } else if (messageType.equals("VOX_PLAYBACK_STOPPED")) {
            track = null;
            this.actor.setVisible(false);
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
