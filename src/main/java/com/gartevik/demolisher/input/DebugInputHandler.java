/*
 * Turns raw libGDX input into gesture callbacks for registered listeners and, away from Android
 * and iOS, into debug key shortcuts. Touch down, drag and up on pointer 0 record positions and
 * time. touchUp classifies a fast, long move as a swipe, notifies listeners and dispatches
 * INPUT_SWIPE with a direction index. lock and unlock gate all of this, and GestureAdapter turns
 * the raw callbacks into press and tap events in world coordinates.
 */
package com.gartevik.demolisher.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.bot.RainController;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.CaveExpeditionBuildingScript;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.ui.dialogs.ReviewDialog;
import com.gartevik.demolisher.util.DebugOverlay;
import com.gartevik.demolisher.util.GameContext;

public class DebugInputHandler implements InputProcessor {
    /**
     * True between touchDown and touchUp, read through isDragging.
     */
    private boolean dragging = false;

    /**
     * Time of the last pointer-0 touchDown, used to require a swipe to finish within 600 ms.
     */
    private long lastTouchTime = 0;
    /**
     * Positions are screen pixels as libGDX reports them, with y growing downward.
     */
    private Vector2 touchDownPos = new Vector2();
    private Vector2 dragPos = new Vector2();
    private Vector2 touchUpPos = new Vector2();

    private MainGame game;
    private Viewport stage;
    /**
     * When set, key and touch events are not handled and listeners receive nothing.
     */
    private boolean inputLocked = false;

    private int timedTestCount;
    private Array<GestureListener> listeners = new Array<>();

    public DebugInputHandler(MainGame game) {
        super();
        this.game = game;
    }

    public void setStage(Viewport stage) {
        this.stage = stage;
    }

    /**
     * Listeners receive gesture callbacks.
     */
    public void addListener(GestureListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GestureListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public boolean keyDown(int keycode) {
        if (Gdx.app.getType().equals("Desktop")) return false;

        if (inputLocked) return false;
        // all platforms
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
            // Returning true marks the back or delete key as handled.
            game.confirmExit();
            return true;
        }


        // The debug actions below still end in return false, so the key counts as unhandled.
        if (Gdx.app.getType() != Application.ApplicationType.Android &&
                Gdx.app.getType() != Application.ApplicationType.iOS) {

            // debug keys outside Android and iOS
            if (keycode == Input.Keys.O) {
                game.buildingManager.startOffer("special-pack");
                MessageDispatcher.getGame().getGameScreen().hud.videoGiftWidget.show();
            }

            if (keycode == Input.Keys.A) {
                // Each press appends another a to debugSuffix, so the phrase shown changes from
                // press to press.
                game.getGameScreen().hud.showPhrase(MessageDispatcher.localize("$GOLD_MINIBOSS_PHRASE_1") +
                                (debugSuffix += "a"),
                        2.0f,
                        GameContext.pixelsToWorldHeight(0), GameContext.pixelsToWorldHeight(0));
            }

            if (keycode == Input.Keys.T) {
                ((GameScreen) game.getScreen()).hud.showTextPopup("QUEST COMPLETE", 2.0f);
            }

            if (keycode == Input.Keys.C) {
                // Requires an item to be selected in the warehouse dialog.
                game.hudLayer.collect(game.dialogManager.warehouseDialog.selectedItemScript.getItem(), 1);
                game.gameData.addMaterial("a", 100);
            }

            if (keycode == Input.Keys.G) {
                game.gameData.addCash(100000000);
            }

            if (keycode == Input.Keys.P) {
                game.gameData.increaseLevel(1);
            }

            if (keycode == Input.Keys.Q) {
                game.cameraController.shake(2.7f, 3.2f, 0);
            }


            if (keycode == Input.Keys.E) {
                game.gameData.addChest(game.saveData.chestListings.get("rare").getChest());
            }
            if (keycode == Input.Keys.R) {
                game.sceneLoader.getSystem(RainController.class).start();
            }

            if (keycode == Input.Keys.M) {
                game.getGameScreen().mapController.setTargetY(100003);
            }

            // The script at underground index 4 must be a CaveExpeditionBuildingScript for this
            // cast to pass.
            if (keycode == Input.Keys.Z) {
                ((CaveExpeditionBuildingScript) game.sceneLoader.getSystem(BuildingManager.class).getUndergroundScript(4)).completeExpedition();
            }

            if (keycode == Input.Keys.S) {
                game.getGameScreen().hud.chatDialog.clear();
            }

            if (keycode == Input.Keys.D) {
                game.sceneLoader.getSystem(RainController.class).start();
            }

            if (keycode == Input.Keys.F) {
                game.getGameScreen().hud.chatDialog.say("TIMED TEST" + timedTestCount++, 1.0f);
            }

            if (keycode == Input.Keys.U) {
                game.getGameScreen().hud.zoneInfoScript.toggle();
            }

            if (keycode == Input.Keys.B) {
                ReviewDialog.suppress();
            }

            if (keycode == Input.Keys.W) {
                game.gameWorld.suspendMainPass();
            }

            if (keycode == Input.Keys.K) {
                game.getGameLogic().restart();
            }

            if (keycode == Input.Keys.L) {
                MessageDispatcher.sendEmpty("REMOTE_CONFIG_RECEIVED");
            }

            if (keycode == Input.Keys.I) {
                game.dialogManager.infoDialog.show("Color is one of the most effective tools in a storyteller's arsenal. From fiery red, to the coldest blue, a great filmmaker knows just what colors to paint on the screen. Move over light and shadow, lets take the color wheel for a spin! Here are the very best uses of color in a movie ever! Color is one of the most effective tools in a storyteller's arsenal. From fiery red, to the coldest blue, a great filmmaker knows just what colors to paint on the screen. Move over light and shadow, lets take the color wheel for a spin! Here are the very best uses of color in a movie ever!", "Product Description");
            }

            if (keycode == Input.Keys.F1) {
                DebugOverlay.toggleEnabled();
            }

            if (keycode == Input.Keys.F2) {
                DebugOverlay.setDebugLevel(0);
            }

            if (keycode == Input.Keys.F2) {
                DebugOverlay.setDebugLevel(1);
            }
        }

        return false;
    }

    /**
     * Starts as the shown text and grows by one character per A press for the rest of the session.
     */
    String debugSuffix = "valod";

    @Override
    public boolean keyUp(int keycode) {
        // Key releases go to listeners on every platform while unlocked, apart from the debug
        // keys.
        if (!inputLocked) {
            for (GestureListener listener : listeners) {
                listener.onKeyUp(keycode);
            }
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {

        return false;
    }

    /**
     * Every pointer reaches listeners, but only pointer 0 records the start point, drag point and
     * time used for swipes; returning true claims the touch.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (inputLocked) return false;
        dragging = true;
        if (pointer == 0) {
            touchDownPos.set(x, y);
            dragPos.set(x, y);
            lastTouchTime = TimeUtils.millis();
        }

        for (GestureListener listener : listeners) {
            listener.onTouchDown(x, y);
        }

        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (inputLocked) return false;
        // dragging is cleared for any pointer, even while another finger is still down.
        dragging = false;
        if (pointer == 0) {
            touchUpPos.set(x, y);
            // sub changes touchUpPos in place, so from here it holds the movement vector, not the
            // release point.
            float distance = touchUpPos.sub(touchDownPos).len();
            boolean isSwipe = false;

            int direction = 3;

            // Example: on a 1920-pixel-high screen the threshold is 192; down at (100,100) and up
            // at (400,150) gives (300,50), length about 304, so it counts.
            if (distance > Gdx.graphics.getHeight() / 10.0f) {
                float xd = touchUpPos.x;
                float yd = touchUpPos.y;

                // direction index from the dominant axis and its sign
                if (Math.abs(xd) > Math.abs(yd)) {
                    // A larger x change wins: right is 3, left 2; otherwise down, with y growing,
                    // is 1 and up is 0. The initial 3 is never sent, since only a swipe is
                    // dispatched.
                    if (xd >= 0) direction = 3;
                    else direction = 2;
                } else {
                    if (yd >= 0) direction = 1;
                    else direction = 0;
                }

                isSwipe = true;
            }


            boolean instantSwipe = false;
            // Measured from the pointer-0 touch down; a move that takes 600 ms or more counts as a
            // plain release.
            if (TimeUtils.millis() - lastTouchTime < 600) {
                instantSwipe = true;
            }

            if (isSwipe && instantSwipe) {
                for (GestureListener listener : listeners) {
                    listener.onSwipe(direction);
                }

                MessageDispatcher.dispatch("INPUT_SWIPE", direction);
            }
        }

        // The release reaches listeners for every pointer, after any swipe callbacks.
        for (GestureListener l : listeners) {
            l.onTouchUp(x, y);
        }

        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Only the first pointer drags, so a second finger cannot move the drag point.
        if (pointer != 0) return false;
        if (inputLocked) return false;

        for (GestureListener l : listeners) {
            // Listeners get the previous drag point and the new one, and dragPos then moves
            // forward, so each call covers one step of movement.
            l.onDrag(dragPos, x, y);
        }
        dragPos.set(x, y);
        return true;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {

        return false;
    }


    public boolean isDragging() {
        return dragging;
    }

    /**
     * Blocks key and touch handling until unlock; a touch already in progress gets no release
     * callback while locked.
     */
    public void lock() {
        inputLocked = true;
    }

    public void unlock() {
        inputLocked = false;
    }


    /**
     * Callbacks take screen pixels; onDrag receives the previous drag position as its first
     * argument.
     */
    public interface GestureListener {
        public void onTouchDown(float x, float y);

        public void onSwipe(int direction);

        public void onDrag(Vector2 downPos, float dragX, float dragY);

        public void onTouchUp(float x, float y);

        public void onKeyUp(int keyCode);
    }

    /**
     * Converts press, drag and release into world coordinates and reports a tap only if the touch
     * stayed close to where it started; subclasses implement onPress and onTap.
     */
    public static abstract class GestureAdapter implements GestureListener {
        private Vector2 currentPos = new Vector2();
        /**
         * Reset on every touch down and set once a drag moves more than 20 world units from the
         * press point.
         */
        private boolean moved = false;
        /**
         * Press point in world coordinates, kept here because onDrag ignores the position it is
         * passed.
         */
        private Vector2 downPos = new Vector2();

        public abstract void onTap(float x, float y);

        public abstract void onPress(float x, float y);

        @Override
        public void onTouchDown(float x, float y) {
            moved = false;
            downPos.set(x, y);
            MainGame gm = MessageDispatcher.getGame();

            // unproject converts the screen point in place into world coordinates through the
            // world renderer's camera.
            gm.gameWorld.worldRenderer.camera.unproject(downPos);
            onPress(downPos.x, downPos.y);
        }

        @Override
        public void onSwipe(int direction) {

        }

        @Override
        public void onDrag(Vector2 downPos, float dragX, float dragY) {
            currentPos.set(dragX, dragY);
            MainGame g = MessageDispatcher.getGame();

            g.gameWorld.worldRenderer.camera.unproject(currentPos);
            float dist = currentPos.sub(this.downPos).len();
            if (dist > 20) moved = true;
        }

        @Override
        public void onTouchUp(float x, float y) {
            currentPos.set(x, y);
            MainGame g = MessageDispatcher.getGame();

            g.gameWorld.worldRenderer.camera.unproject(currentPos);

            // A touch that drifted, say 25 world units, gives no tap even if it ends back at the
            // start.
            if (!moved) {
                onTap(currentPos.x, currentPos.y);
            }
        }

        @Override
        public void onKeyUp(int keyCode) {

        }


    }
}
