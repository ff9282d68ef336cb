/*
 * Runs the elevator control panel. Up and down are hold-to-move buttons that send a direction
 * while pressed and a stop message on release. The up-all and down-all buttons jump the map view
 * to the surface or to the ground. Each frame, while the panel is visible, act turns the camera's
 * height into a depth reading and spins the motor image by how far the camera moved.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ElevatorPanel implements IActorScript {
    private CompositeActor root;
    private final MainGame game;
    private CompositeActor upButton;
    private CompositeActor downButton;
    private CompositeActor upAllButton;
    private CompositeActor downAllButton;
    private Image motor;
    private Label distanceLabel;

    /**
     * Camera y from the previous frame; it starts at 0, so the first frame spins the motor by the
     * camera's full y divided by 3.
     */
    float lastRotation;
    private int lastDistance;
    /**
     * Holds the text for lastDistance, rebuilt only when the distance changes so unchanged frames
     * create no new string.
     */
    private String distanceText = "0";

    public ElevatorPanel(MainGame game) {
        this.game = game;
    }

    @Override
    public void init(CompositeActor actor) {
        this.root = actor;
        this.distanceLabel = (Label) root.getItem("distanceLbl");
        this.motor = (Image) root.getItem("mator");
        // Origin alignment 1 is libGDX's Align.center, so the motor spins about its middle.
        motor.setOrigin(1);

        upButton = (CompositeActor) root.getItem("up");
        downButton = (CompositeActor) root.getItem("down");

        upAllButton = (CompositeActor) root.getItem("upAll");
        downAllButton = (CompositeActor) root.getItem("downAll");

        upButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                MessageDispatcher.dispatch("ELEVATOR_BUTTON_PRESSED", 1);
                // Returning true claims the touch, which is what lets this listener receive the
                // matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Releasing the button ends movement in either direction with the same stop
                // message.
                MessageDispatcher.sendEmpty("ELEVATOR_BUTTON_STOP");
            }
        });

        downButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                MessageDispatcher.dispatch("ELEVATOR_BUTTON_PRESSED", -1);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                MessageDispatcher.sendEmpty("ELEVATOR_BUTTON_STOP");
            }
        });

        upAllButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                game.getGameScreen().mapView.moveToSurface(0.2f);
            }
        });

        downAllButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                game.getGameScreen().mapView.moveToGround();
            }
        });
    }

    /**
     * Hides only the downward buttons; the upward ones stay visible.
     */
    public void hideButtons() {
        downButton.setVisible(false);
        downAllButton.setVisible(false);
    }

    public void showButtons() {
        downButton.setVisible(true);
        downAllButton.setVisible(true);
    }

    @Override
    public void act(float delta) {
        // A hidden panel skips its per-frame work, so the reading and rotation are brought up to
        // date on the first visible frame.
        if (!root.isVisible()) {
            return;
        }
        // distance shown on the panel, derived from the camera's vertical position in steps of 80
        int newDistance = -MathUtils.floor((game.getCamera().y - game.getGameScreen().viewport.getWorldHeight() * 0.5f) / 80) - 5;
        if (lastDistance != newDistance) {
            lastDistance = newDistance;
            distanceText = Integer.toString(newDistance);
        }
        distanceLabel.setText(distanceText);

        // The motor turns one degree for every three units of camera travel, so rising 30 units
        // turns it 10 degrees and descending turns it back.
        motor.rotateBy((game.getCamera().y - lastRotation) / 3);
        lastRotation = game.getCamera().y;
    }

    @Override
    public void dispose() {

    }
}
