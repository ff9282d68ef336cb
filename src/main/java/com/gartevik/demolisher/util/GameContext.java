/*
 * Keeps the running MainGame in a lazily created singleton and uses it to convert between pixel,
 * world and stage coordinates. setGame must be called before any conversion, because each one
 * reads fields of the stored game. release drops both the game and the singleton, so the next call
 * creates a fresh instance with no game.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.assets.GameResources;

public class GameContext {
    private static GameContext instance;

    private MainGame game;

    private GameContext() {

    }

    private static GameContext getInstance() {
        if(instance == null) {
            instance = new GameContext();
        }

        return instance;
    }

    public static void setGame(MainGame game) {
        getInstance().game = game;
    }


    public static float pixelsToWorldWidth(float pixels) {
        GameResources pm = getInstance().game.projectManager;

        int originalResolutionWidth = pm.getProjectVO().originalResolution.width;
        int width = pm.getLoadedResolution().width;

        // Scales by the ratio of loaded to original resolution; e.g. pixelToWorld 0.01, 100
        // pixels, loaded width 1280 and original 1920 give 0.01*100*1280/1920 ≈ 0.667.
        float wValue = pm.getProjectVO().pixelToWorld * pixels * width / originalResolutionWidth;
        return wValue;
    }

    public static float pixelsToWorldHeight(float pixels) {
        GameResources pm = getInstance().game.projectManager;

        int originalResolutionHeight = pm.getProjectVO().originalResolution.height;
        int height = pm.getLoadedResolution().height;

        float hValue = pm.getProjectVO().pixelToWorld * pixels * height / originalResolutionHeight;

        return hValue;
    }


    public static Vector2 applyCameraTransform(Vector2 go) {
        MainGame game = getInstance().game;
        Viewport cameraBounds = game.gameWorld.worldRenderer.getCamera();
        Viewport viewportBounds = game.gameWorld.stage.getViewport();

        // Makes the point relative to the bottom-left corner of the world camera's view, which is
        // the camera position minus half the world size; the vector is changed in place and
        // returned.
        go.sub(cameraBounds.getCamera().position.x - cameraBounds.getWorldWidth() / 2, cameraBounds.getCamera().position.y - cameraBounds.getWorldHeight() / 2);
        float scaleFactor = (game.getGameScreen().viewport.getWorldHeight()) / game.stage.getViewport().getWorldHeight();
        // Multiplying by stage world height over game-screen world height rescales into stage
        // units before the stage view's bottom-left corner is subtracted.
        go.scl(1 / scaleFactor, 1 / scaleFactor);
        go.sub(viewportBounds.getCamera().position.x - viewportBounds.getWorldWidth() / 2, viewportBounds.getCamera().position.y - viewportBounds.getWorldHeight() / 2);

        return go;
    }

    public static Vector2 unprojectPoint(Vector2 go) {
        MainGame game = getInstance().game;

        Viewport cameraBounds = game.gameWorld.worldRenderer.getCamera();
        Viewport viewportBounds = game.gameWorld.stage.getViewport();

        // Converts stage coordinates to screen coordinates, then unprojects them through the world
        // renderer's viewport.
        return cameraBounds.unproject(game.gameWorld.stage.stageToScreenCoordinates(go));
    }

    public static void release() {
        instance.game = null;
        instance = null;
    }

}
