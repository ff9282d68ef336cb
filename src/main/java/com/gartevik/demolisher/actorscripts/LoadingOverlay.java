/*
 * Adds a hidden, full-stage loading panel to a dialog's actor, toggled by showLoading and
 * hideLoading; its close button closes the dialog.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class LoadingOverlay {

    private final Label label;
    private CompositeActor parent;
    private CompositeActor loadingGroup;
    private CompositeActor closeButton;

    public LoadingOverlay(final BaseDialog dialog, MainGame game) {
        parent = dialog.getActor();

        loadingGroup = game.stage.createActor("loadingItem");

        Image background = (Image) loadingGroup.getItem("bg");
        label = (Label) loadingGroup.getItem("text");
        background.setWidth(game.stage.getWidth());
        background.setHeight(game.stage.getHeight());
        // The background is a child of the dialog, so it is shifted by half the size difference to
        // cover the whole stage. With an 800-wide stage and a 400-wide dialog, x becomes -200.
        background.setPosition(-(game.stage.getWidth() - parent.getWidth()) / 2f, -(game.stage.getHeight() - parent.getHeight()) / 2f);
        // Centers the label within the stage-sized background.
        label.setPosition(background.getWidth() / 2f - label.getWidth() / 2f, background.getHeight() / 2f - label.getHeight() / 2f);

        loadingGroup.setVisible(false);
        parent.addActor(loadingGroup);

        closeButton = (CompositeActor) loadingGroup.getItem("closeBtn");

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dialog.close();

            }
        });
    }

    public void showLoading() {
        label.setText("please wait...");
        loadingGroup.setVisible(true);
        // The close button is hidden while loading, and nothing in this class shows it again.
        closeButton.setVisible(false);
    }

    public void hideLoading() {
        loadingGroup.setVisible(false);
    }
}
