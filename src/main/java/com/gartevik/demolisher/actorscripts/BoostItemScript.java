package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.f.a.b.b_2;
import com.badlogic.gdx.f.a.b.c_2;
import com.badlogic.gdx.f.a.i;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.TintUtils;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

/**
 * Shows one boost offer while idle and a countdown while the building's boost timer runs. Clicks
 * are refused during the countdown.
 */
public class BoostItemScript implements IActorScript {

    private CompositeActor rootActor;
    private final BuildingScript boostLogic;
    private b_2 backgroundImage;
    private b_2 iconImage;
    private c_2 costLabel;
    private c_2 timeLabel;
    private c_2 activeTimeLabel;

    public BoostItemScript(BuildingScript boostLogic) {
        this.boostLogic = boostLogic;
    }

    @Override
    public void init(CompositeActor rootActor) {
        this.rootActor = rootActor;
        backgroundImage = (b_2) rootActor.getItem("bg");
        iconImage = (b_2) rootActor.getItem("icon");
        costLabel = (c_2) rootActor.getItem("cost");
        timeLabel = (c_2) rootActor.getItem("time");
        activeTimeLabel = (c_2) rootActor.getItem("activeTime");
        // Price and duration are read only here. A later change to the blueprint's boost does not
        // reach these labels.
        costLabel.a(boostLogic.getBlueprint().boost.getBoostPrice() + "");
        timeLabel.a(TimeCache.formatShortDuration((int) boostLogic.getBlueprint().boost.getDuration()));
    }

    @Override
    public void act(float delta) {
        if (boostLogic.isBoostActive()) {
            // A boost flagged active whose timer has stopped only gets its flag cleared on this
            // frame. The idle layout is restored on the next act call.
            if (!MessageDispatcher.getGame().gameData.getTimers().isTimerActive(boostLogic.getBoostKey())) {
                boostLogic.setBoostActive(false);
            } else {
                rootActor.setTouchable(i.disabled);
                TintUtils.tintRed(backgroundImage);
                iconImage.setVisible(false);
                timeLabel.setVisible(false);
                costLabel.setVisible(false);
                activeTimeLabel.setVisible(true);
                float remaining = MessageDispatcher.getGame().gameData.getTimers().getTimeLeft(boostLogic.getBoostKey());
                // The time left is truncated to a whole number before it is formatted.
                activeTimeLabel.a(TimeCache.formatCountdown((int) remaining));
            }
        } else {
            rootActor.setTouchable(i.enabled);
            TintUtils.tintDefault(backgroundImage);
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
