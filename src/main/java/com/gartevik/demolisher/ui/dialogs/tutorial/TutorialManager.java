/*
 * Queues tutorial messages and shows them one at a time in a text box driven by
 * TutorialHelperScript, which also receives the spine arrow. The say, show and showText overloads
 * fill in defaults and add a TutorialMessage to the queue. When nothing is active, the new message
 * is shown at once. update must run every frame: it moves on only after the stage callback marked
 * the shown box ready, the current message's duration has run out, and more than dismissDelay
 * seconds have passed since it appeared. clear, advance and refresh let callers empty the queue or
 * skip ahead.
 */
package com.gartevik.demolisher.ui.dialogs.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actions.Action;
import com.gartevik.demolisher.actorscripts.TutorialHelperScript;
import com.gartevik.demolisher.stage.GameStage;
import com.gartevik.demolisher.ui.SpineActor;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class TutorialManager {

    private Array<TutorialMessage> messageQueue = new Array<TutorialMessage>();

    private final GameStage.Callback stateListener;

    private MainGame game;

    private TutorialHelperScript boxScript;
    public float elapsedTime = 0;
    /**
     * Minimum time in seconds a message stays up before update may replace or hide it.
     */
    private final float dismissDelay = 1.0f;

    /**
     * Set by the stage callback only while the box is shown, and reset by showNext, so a signal
     * for an earlier message does not carry over to the next.
     */
    private boolean waitingForTap;

    /**
     * True from showNext until the queue is cleared or the last message is hidden; while true, new
     * messages are queued without being shown.
     */
    public boolean active = false;

    private CompositeActor textBox;
    private SpineActor arrow;

    public TutorialManager(MainGame game){

        this.game = game;

        // The arrow must exist before the text box because the helper script is constructed with
        // it.
        createArrow();
        attachTextBox();

        stateListener = new GameStage.Callback() {
            @Override
            public void invoke() {
                markReadyToAdvance();
            }
        };
        game.stage.addCallback(stateListener);
    }

    /**
     * Plain holder of one message's settings; constructors that skip fields leave the initializer
     * defaults, such as style normal, offset zero, a null anchor and no action.
     */
    public static class TutorialMessage {

        public TutorialMessage(String text, float duration, Actor anchor, boolean above, float offset, String style) {

            this.text = text;
            this.duration = duration;
            this.anchor = anchor;
            // The above argument is stored in centered.
            this.centered = above;
            this.offset = offset;
            this.style = style;
        }

        public TutorialMessage(String text, float duration, Actor anchor, boolean above, float offset, String style, boolean forceShow, String imageName, Action onShow, String soundName) {

            this.text = text;
            this.duration = duration;
            this.anchor = anchor;
            this.centered = above;
            this.offset = offset;
            this.style = style;
            this.forceShow = forceShow;
            this.imageName = imageName;
            // The onShow action is stored in the field named sound, which update checks before
            // hiding the last message.
            this.sound = onShow;
            this.soundName = soundName;
        }

        public TutorialMessage(String message, float messageDuration, String style) {
            this.text = message;
            this.duration = messageDuration;
            this.style = style;
        }

        public String text = "";
        public String style = "normal";
        public float duration = 0;
        public Actor anchor;
        public float offset = 0;
        public boolean forceShow = false;
        public boolean centered;
        public boolean persistent = false;
        public String imageName;
        public Action sound = null;
        public String soundName;
    }

    /**
     * Skips to the next queued message or, with an empty queue, clears and hides everything.
     */
    public void advance() {
        if (messageQueue.size > 0) {
            showNext();
        } else {
            clear();
        }
    }

    public void clear() {
        messageQueue.clear();
        boxScript.hide();
        active = false;
    }

    public void update(float dt) {
        elapsedTime += dt;

        // With a delay of 1 second, a message marked ready whose duration is zero or below is
        // replaced once elapsedTime passes 1 second. The last message is only hidden here when it
        // has neither an action nor an anchor; otherwise it stays until clear, advance or refresh.
        if (waitingForTap && boxScript.dialogState.duration <= 0 && elapsedTime > dismissDelay) {
            if (messageQueue.size == 0) {
                if (boxScript.dialogState.sound == null && boxScript.dialogState.anchor == null) {
                    boxScript.hide();
                    elapsedTime = 0;
                    active = false;
                    waitingForTap = false;
                }
            } else {
                showNext();
                elapsedTime = 0;
                waitingForTap = false;
            }
        }
    }
    public boolean isBoxVisible ()
    {
        return boxScript.isShown();
    }

    /**
     * Called by the stage callback; it only arms advancing while the box is visible.
     */
    private void markReadyToAdvance() {

        if (boxScript.isShown()) {
            waitingForTap = true;
        }
    }

    public void attachTextBox() {
        textBox = game.stage.createActor("tutTextBox");

        boxScript = new TutorialHelperScript(game, this, arrow);

        textBox.addScript(boxScript);
    }

    public void createArrow() {
        arrow = new SpineActor("arrow");
        arrow.setOriginX(arrow.getWidth() / 2f);
        // The origin x is set to the arrow's horizontal center.
        arrow.setOriginY(arrow.getHeight() * 0.14433f);
    }

    public void say(String message, float messageDuration) {
        say(message, messageDuration, null);
    }

    public void say(String message, float messageDuration, Actor anchor) {
        say(message, messageDuration, anchor, false);
    }

    public void say(String text, float duration, Actor anchor, boolean centered) {
        // The default offset is minus 70 pixels converted to world height through GameContext.
        say(text, duration, anchor, centered, -GameContext.pixelsToWorldHeight(70));
    }

    public void say(String text, float duration, Actor anchor, boolean centered, float offset) {
        show(text, duration, anchor, centered, offset, "normal");
    }

    /**
     * Queues a persistent, centered message with no anchor, using height as the offset, and hides
     * the box's button before queueing.
     */
    public void showText(String text, float duration, float height) {
        TutorialMessage message = new TutorialMessage(text, duration, null, true, height, "normal");
        message.persistent = true;
        boxScript.hideButton();
        messageQueue.add(message);
        if (!active) {
            showNext();
        }
    }

    public void show(String text, float duration, Actor anchor, boolean centered, float offset, String style) {
        show(text, duration, anchor, centered, offset, style, false, null, null, null);
    }

    public void show(String text, float duration, Actor anchor, boolean centered, float offset, String style, boolean forceShow, String imageName, Action onShow, String soundName) {
        messageQueue.add(new TutorialMessage(text, duration, anchor, centered, offset, style, forceShow, imageName, onShow, soundName));
        if (!active) {
            showNext();
        }
    }

    /**
     * Needs a non-empty queue; each caller in this class either has just added a message or has
     * checked the size or active state first.
     */
    private void showNext() {
        active = true;
        elapsedTime = 0;
        TutorialMessage next = messageQueue.get(0);
        messageQueue.removeIndex(0);
        waitingForTap = false;
        boxScript.show(next);
    }

    /**
     * An empty queue deactivates and hides the box, which also keeps the following branch from
     * calling showNext on an empty queue.
     */
    public void refresh() {
        if (messageQueue.size == 0) {
            active = false;
            boxScript.hide();
        }

        if (active) {
            showNext();
        }
    }
}
