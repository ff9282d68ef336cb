/*
 * Drives the view of one boost item from a BuildingScript's boost state. init finds the child
 * items by name and writes the price and duration once. act then switches each frame between an
 * active view and an idle view. In the active view the item is untouchable, tinted red and shows a
 * countdown; in the idle view it is touchable, has the default tint and shows its icon, price and
 * duration. The boost's active flag is cleared once the game scheduler no longer holds a timer
 * under the boost key.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.ActorTint;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class BoostItemScript implements IActorScript {

    private CompositeActor rootActor;
    private final BuildingScript boostLogic;
    private Image backgroundImage;
    private Image iconImage;
    private Label costLabel;
    private Label timeLabel;
    private Label activeTimeLabel;

    public BoostItemScript(BuildingScript boostLogic) {
        this.boostLogic = boostLogic;
    }

    @Override
    public void init(CompositeActor rootActor) {
        this.rootActor = rootActor;
        backgroundImage = (Image) rootActor.getItem("bg");
        iconImage = (Image) rootActor.getItem("icon");
        costLabel = (Label) rootActor.getItem("cost");
        timeLabel = (Label) rootActor.getItem("time");
        activeTimeLabel = (Label) rootActor.getItem("activeTime");
        costLabel.setText(boostLogic.getBlueprint().boost.getBoostPrice() + "");
        timeLabel.setText(TimeCache.formatShortDuration((int) boostLogic.getBlueprint().boost.getDuration()));
    }

    @Override
    public void act(float delta) {
        if (boostLogic.isBoostActive()) {
            // When the timer has gone, only the flag is reset on this frame. The idle view is
            // applied on the next call to act.
            if (!MessageDispatcher.getGame().gameData.getScheduler().hasTimer(boostLogic.getBoostKey())) {
                boostLogic.setBoostActive(false);
            } else {
                rootActor.setTouchable(Touchable.disabled);
                ActorTint.tintRed(backgroundImage);
                iconImage.setVisible(false);
                timeLabel.setVisible(false);
                costLabel.setVisible(false);
                activeTimeLabel.setVisible(true);
                // The remaining time comes from the scheduler under the same boost key and is
                // truncated to a whole number before formatting.
                float remaining = MessageDispatcher.getGame().gameData.getScheduler().getRemainingTime(boostLogic.getBoostKey());
                activeTimeLabel.setText(TimeCache.formatCountdown((int) remaining));
            }
        } else {
            // The idle state is written again on every frame, not just when the boost ends.
            rootActor.setTouchable(Touchable.enabled);
            ActorTint.tintDefault(backgroundImage);
            iconImage.setVisible(true);
            timeLabel.setVisible(true);
            costLabel.setVisible(true);
            activeTimeLabel.setVisible(false);
        }

    }

    @Override
    public void dispose() {

    }
}
