/*
 * Shows the player's level in a HUD label and animates it when LEVEL_CHANGED arrives. The
 * constructor registers with the dispatcher and init sets the localized text once. Each message
 * then runs a fade-out, a text swap and a fade-in on the label. getModes returns an empty array.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class LevelLabelScript implements MessageObserver, IActorScript {

    private CompositeActor actor;
    private Label levelLabel;
    private int level = 0;
    private String levelText = "0";

    public LevelLabelScript() {
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor item) {
        actor = item;
        levelLabel = (Label) actor.getItem("lvl");
        // Levels are stored from zero and shown from one, so a stored level of 4 is displayed as
        // 5.
        levelLabel.setText(MessageDispatcher.localize("$O2D_LBL_LEVEL", new Object[]{MessageDispatcher.getGame().gameData.getCurrentLevel() + 1}));
    }

    public void animateLevel() {
        levelLabel.addAction(Actions.sequence(
                Actions.fadeOut(0.25f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The level is read when this step runs, 0.25 seconds after the message.
                        // Only the number is written, without the localized template.
                        levelLabel.setText("" + (MessageDispatcher.getGame().gameData.getCurrentLevel() + 1));
                    }
                }),
                Actions.fadeIn(0.25f)));
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"LEVEL_CHANGED"};
    }

    @Override
    public void onMessage(String messageName, Object payload) {
        if (messageName.equals("LEVEL_CHANGED")) {
            animateLevel();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
