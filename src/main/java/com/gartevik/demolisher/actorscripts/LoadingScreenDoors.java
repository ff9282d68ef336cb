/*
 * Creates the loadingScreen composite on the given stage, looks up its door and car images, and
 * adds it hidden; isActive reports its visibility.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.gartevik.demolisher.stage.GameStage;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class LoadingScreenDoors {

    private final GameStage assets;
    private CompositeActor screen;
    private Image topDoor;
    private Image bottomDoor;
    private Image car;

    public LoadingScreenDoors(GameStage assets) {
        this.assets = assets;

        screen = assets.createActor("loadingScreen");
        topDoor = (Image) screen.getItem("topDoor");
        bottomDoor = (Image) screen.getItem("bottomDoor");
        car = (Image) screen.getItem("car");

        // Added first and then hidden, so isActive returns false until something makes the screen
        // visible.
        assets.addActor(screen);
        screen.setVisible(false);
    }

    /**
     * True while the loading screen covers the game.
     */
    public boolean isActive() {
        return screen.isVisible();
    }
}
