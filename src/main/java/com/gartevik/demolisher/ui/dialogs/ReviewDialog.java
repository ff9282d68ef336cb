/*
 * Asks the player to rate the app, with a high-rating button, a low-rating button and a close
 * button. Opening zooms and offsets the stage, hides the overlay, and slows and darkens the game
 * world; closing sets those values back. The high-rating path starts the app rating flow. The
 * low-rating path opens a confirm dialog whose confirm opens a feedback page. Each path stores the
 * rated config once its step is taken. Static flags record whether the dialog has been shown and
 * whether it is suppressed, and every close clears suppression.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.SpineActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ReviewDialog extends BaseDialog {

    protected CompositeActor goodReviewButton;
    protected CompositeActor badReviewButton;

    /**
     * Static, so it applies across instances. suppress sets it and every close clears it.
     */
    private static boolean suppressed = false;
    /**
     * Set on every open and never cleared in this class.
     */
    public static boolean reviewShown = false;

    private CompositeActor titleItem;
    private CompositeActor closeButton;
    private com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label bodyLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label footerLabel;
    private SpineActor mascot;

    public ReviewDialog(DialogManager dialogManager, CompositeActor actor) {
        super(dialogManager, actor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);

        goodReviewButton = actor.getItem("highRateBtn", CompositeActor.class);
        badReviewButton = actor.getItem("lowRateBtn",  CompositeActor.class);

        titleLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("text");
        bodyLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("text1");
        footerLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("text2");

        titleLabel.setWrap(true);
        bodyLabel.setWrap(true);
        footerLabel.setWrap(true);

        mascot = actor.getItem("anim", SpineActor.class);
        // The happy animation is started once here and loops.
        mascot.playAnimation("happy", true);


        addListeners();
    }

    protected void addListeners() {
        titleItem = (CompositeActor) actor.getItem("titleItem");
        closeButton = (CompositeActor) titleItem.getItem("closeBtn");
        closeButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                // lifecycle is created on demand before playing the click sound, since it can
                // still be null when this dialog is used.
                if (MessageDispatcher.getGame().lifecycle == null) {
                    MessageDispatcher.getGame().initLifecycle();
                }

                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                close();
                super.touchUp(event, x, y, pointer, button);
            }
        });

        goodReviewButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // The segment number is sent as a string, so segment 7 becomes "7".
                AnalyticsListener.getInstance().trackEventPair("GOOD_REVIEW_BUTTON", "SEGMENT_NUM", MessageDispatcher.getGame().getGameLogic().getCurrentSegment() + "");
                if (MessageDispatcher.getGame().lifecycle == null) {
                    MessageDispatcher.getGame().initLifecycle();
                }
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                close();
                getUnderwaterGame().tracker.rateApp();
                getUnderwaterGame().dataSource.setConfig("rated", "true");
            }
        });



        badReviewButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                AnalyticsListener.getInstance().trackEventPair("BAD_REVIEW_BUTTON", "SEGMENT_NUM", MessageDispatcher.getGame().getGameLogic().getCurrentSegment() + "");
                if (MessageDispatcher.getGame().lifecycle == null) {
                    MessageDispatcher.getGame().initLifecycle();
                }
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                close();
                // This dialog closes, then the shared confirm dialog opens. The rated flag is
                // stored only if the player confirms, and cancel just closes the confirm dialog.
                game.confirmDialog.showConfirm("Sorry to hear that. Please leave your feedback on our Reddit page and we'll do our best to improve your experience", "Tell us your concern", new ConfirmDialog2.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        getUnderwaterGame().tracker.openUrl("https://community.example/feedback/");
                        getUnderwaterGame().dataSource.setConfig("rated", "true");
                    }

                    @Override
                    public void onCancel() {
                        game.confirmDialog.close();
                    }
                });
            }
        });

    }

    @Override
    public void open() {
        super.open();

        // close later restores fixed values (overlay alpha 0.8, zoom 1, offset 0, time scale 1,
        // brightness 1), not whatever was set before open.
        game.getOverlayActor().getColor().a = 0;
        getUnderwaterGame().stage.setZoom(0.5f);
        getUnderwaterGame().stage.setOffsetY(-0.44f);

        getUnderwaterGame().gameWorld.timeScale = 0.5f;
        getUnderwaterGame().gameWorld.brightness = 0.6f;

        AnalyticsListener.getInstance().trackEventPair("REVIEW_DIALOG_SHOWN", "SEGMENT_NUM", MessageDispatcher.getGame().getGameLogic().getCurrentSegment() + "");

        reviewShown = true;
    }

    @Override
    public void close() {
        super.close();

        getUnderwaterGame().gameWorld.timeScale = 1f;

        game.getOverlayActor().getColor().a = 0.8f;
        getUnderwaterGame().stage.setZoom(1f);
        getUnderwaterGame().stage.setOffsetY(0);
        getUnderwaterGame().gameWorld.brightness = 1f;

        // Every close clears suppression, whichever button closed the dialog.
        unsuppress();
    }

    public static void suppress() {
        suppressed = true;
    }

    public static void unsuppress() {
        suppressed = false;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }
}
