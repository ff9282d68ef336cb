/*
 * Shows the current floor or the rooftop in a HUD label. init registers the script, binds the
 * label, removes the background image and starts hidden. FLOOR_CHANGED hands the floor number to
 * showFloor and reveals the actor for any nonzero floor. MODE_TARGETED shows the rooftop text for
 * ROOFTOP and fades the label out for CROSSROAD or MINE. showFloor and hide share currentFloor, so
 * a repeated value does nothing until the label is hidden again.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class FloorLabelScript implements MessageObserver, IActorScript {

    private CompositeActor actor;
    private Label floorLabel;
    /**
     * -2 means nothing is shown. -1 is the rooftop and 0 hides, so -2 never equals a floor
     * showFloor accepts and the next call always redraws.
     */
    private int currentFloor = -2;
    private final MainGame game;

    public FloorLabelScript(MainGame game) {
        this.game = game;
    }

    @Override
    public void init(CompositeActor item) {
        MessageDispatcher.register(this);
        actor = item;
        floorLabel = (Label) actor.getItem("floorName");
        ((Image) actor.getItem("bg")).remove();
        hide();
    }

    private void showFloor(int floor) {
        // A repeat of the floor already shown is ignored, so its fade-in does not restart.
        if (floor != currentFloor) {
            if(floor == 0) {
                hide();
                return;
            }

            // For example, floor 3 formats $CD_FLOOR with argument 3, while -1 uses the rooftop
            // key.
            String text = floor == -1 ? MessageDispatcher.localize("$CD_ROOFTOP") : MessageDispatcher.localize("$CD_FLOOR", new Object[]{floor});
            floorLabel.setText(text);
            // Clearing cancels a pending fade-out from hideAfterDelay, whose trailing run step
            // would otherwise hide the actor after this text appears.
            floorLabel.clearActions();
            floorLabel.addAction(Actions.fadeIn(0.5f));
            currentFloor = floor;
        }
    }

    private void hideAfterDelay() {
        floorLabel.clearActions();
        // After the 0.2 second fade, hide makes the actor invisible and resets currentFloor to -2.
        floorLabel.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        })));
    }

    private void hide() {
        actor.setVisible(false);
        currentFloor = -2;
    }

    private void show() {
        actor.setVisible(true);
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"FLOOR_CHANGED", "MODE_TARGETED"};
    }

    @Override
    public void onMessage(String messageName, Object payload) {
        if (messageName.equals("MODE_TARGETED")) {
            CameraModeSystem.ViewMode newMode = ((CameraModeSystem.ViewMode) payload);
            if(newMode == CameraModeSystem.ViewMode.ROOFTOP) {
                showFloor(-1);
                show();
            }
            else if(newMode == CameraModeSystem.ViewMode.CROSSROAD || newMode == CameraModeSystem.ViewMode.MINE) {
                hideAfterDelay();
            }
        }

        if (messageName.equals("FLOOR_CHANGED")) {
            int floor = (Integer) payload;
            showFloor(floor);
            // Floor 0 was already hidden by showFloor, so only other floors make the actor
            // visible.
            if (floor != 0) {
                show();
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
