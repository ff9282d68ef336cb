/*
 * Plays a scripted camera pan that ends by putting the camera back where it started. On start it
 * registers itself as a system, pauses the map view, hides the HUD and shows a localized chat
 * line. It then schedules timed steps on a new timeline entity, and each step sets a new targetY
 * and speed. Every frame, update moves offsetY toward targetY and passes it to the camera as a
 * scroll speed. The last steps zero the offset, slide the camera back to the saved height, restore
 * the map view, main pass and HUD, and unregister the system.
 */
package com.gartevik.demolisher.logic.intro;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.actors.BaseActor;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class CameraPanScript extends BaseActor {
    /**
     * Value sent to camera.setScrollSpeed each frame; it moves toward targetY at speed units per
     * second.
     */
    private float offsetY=0;

    private float targetY=0f;
    private float speed = 0f;
    private CameraSystem camera;
    private Entity timeline;
    /**
     * Camera height captured when the pan begins; the final steps slide back to it.
     */
    private float savedY;

    public CameraPanScript(MainGame game) {
        super(game);
    }

    @Override
    public void start() {
        // Once registered, update runs each frame; with offsetY and targetY both 0 it only sends a
        // scroll speed of 0 until the first step fires.
        game.sceneLoader.addSystem(this);
        runSequence();
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {

    }

    private void runSequence() {
        game.getGameScreen().mapView.pause();
        camera = game.getGameScreen().mapController;
        camera.stopScrolling();
        game.getGameScreen().hud.hide();
        timeline = new Entity();
        game.sceneLoader.addEntity(timeline);
        game.getGameScreen().hud.chatDialog.clear();
        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$PEAK_TEXT"), 2f, null, true, 0f, "normal");
        // The delays add up, so steps fire 2, 6, 11, 14.5, 21.5, 26.7, 28.7, 29.7 and 30.7 seconds
        // after start.
        Actions.addAction(timeline, Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
            @Override
            public void run() {
                offsetY=-80;
                targetY=-1000;
                speed = 100f;
                savedY = camera.getCameraPosition().y;
                game.gameWorld.suspendMainPass();
            }
        }), Actions.delay(4), Actions.run(new Runnable() {
            @Override
            public void run() {
                speed = 2500f;
                targetY=-13000;
            }
        }), Actions.delay(5), Actions.run(new Runnable() {
            @Override
            public void run() {
                targetY=-200;
                speed = 4500f;
            }
        }), Actions.delay(3.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                targetY=-20;
                speed = 50f;
            }
        }), Actions.delay(7), Actions.run(new Runnable() {
            @Override
            public void run() {
                targetY=13000;
                speed = 3000f;
            }
        }), Actions.delay(5.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                targetY=400;
                speed = 6000f;
            }
        }), Actions.delay(2), Actions.run(new Runnable() {
            @Override
            public void run() {
                targetY=50;
                speed = 400f;
            }
        }), Actions.delay(1), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Zeroing offset, speed and target together means update sends only 0 afterwards,
                // so the scroll does not fight slideTo.
                offsetY=0f;
                speed = 0;
                targetY = 0;
                camera.setScrollSpeed(offsetY);
                camera.slideTo(savedY, 1);
            }
        }), Actions.delay(1), Actions.run(new Runnable() {
            @Override
            public void run() {
                game.getGameScreen().mapView.resume();
                game.gameWorld.resumeMainPass();
                game.getGameScreen().hud.rootActor.getColor().a = 0;
                game.getGameScreen().hud.rootActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.5f));
                game.getGameScreen().hud.show();
                finish();
            }
        })));
    }

    /**
     * Example: offsetY -80, targetY -1000, speed 100 lowers the offset by 100 per second, so it
     * reaches -480 when the next step raises speed to 2500 and sets targetY to -13000.
     */
    @Override
    public void update(float deltaTime) {
        // Move the offset toward its target at the current speed without overshooting
        if(offsetY<targetY) {
            offsetY+=speed*deltaTime;
            if(offsetY>targetY) offsetY=targetY;
        } else if(offsetY>targetY) {
            offsetY-=speed*deltaTime;
            if(offsetY<targetY) offsetY=targetY;
        }
        camera.setScrollSpeed(offsetY);
    }



    /**
     * Only the system is removed; the timeline entity added in runSequence stays in the scene
     * loader.
     */
    private void finish() {
        game.sceneLoader.removeSystem(this);
    }
}
