/*
 * One invisible-to-the-eye actor covers the whole stage and claims every touch it receives. show
 * and hide only flip its visibility, and libGDX leaves hidden actors out of hit tests, so a hidden
 * overlay lets touches through.
 */
package com.gartevik.demolisher.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Screen-wide touch catcher behind the HUD while a tutorial step waits on a HUD button: touches
 * that hit no widget stop here instead of reaching the mine. It draws nothing and stays hidden
 * until show.
 */
public class TutorialOverlay {

    private final Actor blocker = new Actor();

    public TutorialOverlay(Stage stage) {
        blocker.setSize(stage.getWidth(), stage.getHeight());
        blocker.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true marks the touch as handled, so it goes no further.
                return true;
            }
        });
        blocker.setVisible(false);
        // First child of the root, so every HUD widget lies above it.
        stage.getRoot().addActorAt(0, blocker);
    }

    public void show() {
        blocker.setVisible(true);
    }

    public void hide() {
        blocker.setVisible(false);
    }
}
