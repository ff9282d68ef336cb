/*
 * Drives the electricity indicator from three stored values: produced, used and "probable" usage.
 * The same rules run in init and again on each change message. The progress bar shows used against
 * produced. A shortage panel with "used/produced" appears when probable usage exceeds production.
 * The whole indicator hides when both probable usage and production are zero. Tapping the
 * indicator opens the electricity usage dialog.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ElectricityPanel implements MessageObserver, IActorScript {
    private CompositeActor root;
    private ProgressBarScript progressScript;
    private Label text;
    private CompositeActor fullPanel;
    private final Prefs game;

    public ElectricityPanel(Prefs game) {
        MessageDispatcher.register(this);
        this.game = game;
    }

    @Override
    public void init(CompositeActor actor) {
        this.root = actor;
        fullPanel = (CompositeActor) actor.getItem("full");

        text = (Label) fullPanel.getItem("text");

        CompositeActor progressBar = (CompositeActor) actor.getItem("progressBar");
        progressScript = new ProgressBarScript(MessageDispatcher.getGame());
        progressBar.addScript(progressScript);

        // Missing keys read as zero, so a fresh game starts with the indicator hidden by the check
        // further down.
        float produced_electricity = game.getValueOrDefault("producedElectricity", 0.0f);
        float using_electricity = game.getValueOrDefault("usingElectricity", 0.0f);
        float electricity_prob_usage = game.getValueOrDefault("electricityProbUsage", 0.0f);

        // Values are truncated to int: 7.9 used of 10.5 produced sets the bar to 7 of 10.
        progressScript.setProgress((int) using_electricity, (int) produced_electricity);

        // With 12 probable, 8 used and 10 produced, the shortage panel shows "8/10"; with 9
        // probable it stays hidden.
        if (electricity_prob_usage > produced_electricity) {
            fullPanel.setVisible(true);
            text.setText(((int) using_electricity) + "/" + ((int) produced_electricity));
        } else {
            fullPanel.setVisible(false);
        }

        root.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().dialogManager.electricityUsageDialog.open();
            }
        });


        // Both must be zero to hide; any production or any probable usage keeps the indicator
        // visible.
        if ((electricity_prob_usage == 0) && (produced_electricity == 0)) {
            root.setVisible(false);
        } else {
            root.setVisible(true);
        }
    }

    /**
     * Shows or hides the shortage panel as told and centres the text vertically in it: a 40-high
     * panel and 20-high text give y = 10.
     */
    public void showUsage(int usageAmount, int produceAmount, boolean not_enought) {
        fullPanel.setVisible(not_enought);
        text.setText(usageAmount + "/" + produceAmount);
        text.setY(fullPanel.getHeight() / 2 - text.getHeight() / 2);
    }

    public void hide() {
        root.setVisible(false);
    }

    /**
     * Sets the bar directly and always hides the shortage panel.
     */
    public void updateAmounts(int current, int max) {
        fullPanel.setVisible(false);
        progressScript.setProgress(current, max);
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "USING_ELECTRICITY_AMOUNT_CHANGED",
                "PRODUCED_ELECTRICITY_AMOUNT_CHANGED",
                "PROB_USING_ELECTRICITY_AMOUNT_CHANGED"
        };
    }

    @Override
    public void onMessage(String messageID, Object payload) {
        if (messageID.equals("PROB_USING_ELECTRICITY_AMOUNT_CHANGED") || messageID.equals("USING_ELECTRICITY_AMOUNT_CHANGED") || messageID.equals("PRODUCED_ELECTRICITY_AMOUNT_CHANGED")) {
            // The payload must be a Prefs holding the same three keys that init reads.
            Prefs game = (Prefs) payload;
            float produced_electricity = game.getValueOrDefault("producedElectricity", 0.0f);
            float using_electricity = game.getValueOrDefault("usingElectricity", 0.0f);
            float electricity_prob_usage = game.getValueOrDefault("electricityProbUsage", 0.0f);

            progressScript.setProgress((int) using_electricity, (int) produced_electricity);

            if (electricity_prob_usage > produced_electricity) {
                showUsage((int) using_electricity, (int) produced_electricity, true);
            } else {
                // This branch only hides the panel; it does not rewrite the text.
                fullPanel.setVisible(false);
            }

            if ((electricity_prob_usage == 0) && (produced_electricity == 0)) {
                root.setVisible(false);
            } else {
                root.setVisible(true);
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
