/*
 * Builds the cover once from the library item, sizes its background to the stage and centres its
 * label. After that, show and hide only toggle its visibility.
 */
package com.gartevik.demolisher.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.MainGame;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * Screen-wide "please wait" cover over the HUD while a request is under way. It is built from the
 * "loadingItem" library item, stays hidden until show, and has no close button.
 */
public class LoadingIndicator {

    private final CompositeActor loadingGroup;

    public LoadingIndicator(MainGame game, Group parent) {
        loadingGroup = game.stage.createActor("loadingItem");

        Image background = (Image) loadingGroup.getItem("bg");
        Label label = (Label) loadingGroup.getItem("text");
        background.setSize(game.stage.getWidth(), game.stage.getHeight());
        // Centres the label on the stage-sized background: on a 540 by 960 stage, a 200 by 40
        // label lands at (170, 460).
        label.setPosition(background.getWidth() / 2f - label.getWidth() / 2f, background.getHeight() / 2f - label.getHeight() / 2f);
        label.setText("please wait...");
        // The item's close button is hidden, so the cover offers no way to dismiss itself.
        loadingGroup.getItem("closeBtn").setVisible(false);

        loadingGroup.setVisible(false);
        parent.addActor(loadingGroup);
    }

    public void show() {
        loadingGroup.setVisible(true);
        // Kept above everything added to the parent since it was built.
        loadingGroup.toFront();
    }

    public void hide() {
        loadingGroup.setVisible(false);
    }
}
