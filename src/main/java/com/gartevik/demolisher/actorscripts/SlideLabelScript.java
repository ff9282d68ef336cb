/*
 * Animates a tab-style button made of a caption, an optional icon, two optional side arrows and a
 * notification badge, on top of ScaledButton's own activate, reset and deactivate handling. init
 * finds the children, hands the "notif" composite to a BouncingLabelScript and adapts the caption
 * font before calling the superclass init. activate slides and fades everything in over 0.25
 * seconds, deactivate snaps the caption and arrows to a hidden, centered state, and reset pushes
 * the arrows 25 units outward and makes them transparent.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class SlideLabelScript extends ScaledButton {

    private Label text;
    private Image leftArrow;
    private Image rightArrow;
    private Image icon;
    private BouncingLabelScript notice;

    @Override
    public void init(CompositeActor ca) {

        // Later methods null-check the icon and both arrows but not the caption or the badge, so
        // the composite must contain "text" and "notif".
        text = ca.getItem("text", Label.class);
        leftArrow = ca.getItem("leftArrow", Image.class);
        rightArrow = ca.getItem("rightArrow", Image.class);
        icon = ca.getItem("icon", Image.class);
        notice = new BouncingLabelScript();
        CompositeActor noticeParent = ca.getItem("notif", CompositeActor.class);
        notice.init(noticeParent);

        // Long captions get a smaller font and are wrapped at spaces.
        String txt = text.getText().toString();
        // The threshold is ten characters: "Daily Rewards" (13) gets the 40-size font at 0.9 scale
        // and becomes two lines, while "Shop" keeps its font at scale 1.
        if (txt.length() >= 10) {
            text.getStyle().font = MessageDispatcher.getGame().projectManager.getBitmapFont("Agency FB", 40);
            text.setFontScale(0.9f);
            if (txt.contains(" ")) {
                txt = txt.replace(" ", "\n");
                text.setText(txt);
            }
        } else {
            text.setFontScale(1.0f);
        }

        // The superclass init runs last, after the caption text and font are final.
        super.init(ca);
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void activate() {
        super.activate();

        text.clearActions();
        text.addAction(Actions.parallel(Actions.fadeIn(0.25f), Actions.moveTo(text.getX(), 0, 0.25f)));

        if (icon != null) {
            icon.clearActions();
            icon.addAction(Actions.moveTo(icon.getX(), 35, 0.25f));
        }

        if (leftArrow != null) {
            leftArrow.clearActions();
            leftArrow.addAction(Actions.parallel(Actions.moveTo(20, leftArrow.getY(), 0.25f), Actions.fadeIn(.25f)));
        }

        if (rightArrow != null) {
            rightArrow.clearActions();
            // The right arrow stops short of the actor's right edge by its own width plus
            // GameContext.pixelsToWorldHeight(10), while the left arrow stops at a fixed x of 20.
            rightArrow.addAction(Actions.parallel(Actions.moveTo(actor.getWidth() - rightArrow.getWidth() - GameContext.pixelsToWorldHeight(10), rightArrow.getY(), 0.25f), Actions.fadeIn(.25f)));
        }
    }

    @Override
    public void reset() {
        super.reset();

        // The caption is hidden by a zero-length fade action, which takes effect when actions next
        // run.
        text.addAction(Actions.fadeOut(0));

        if (leftArrow != null) {
            // Each arrow moves 25 units outward from its current position, so activate's slide to
            // the final x starts from there.
            leftArrow.setPosition(leftArrow.getX() - 25, leftArrow.getY());
            leftArrow.getColor().a = 0f;
        }
        if (rightArrow != null) {
            rightArrow.setPosition(rightArrow.getX() + 25, rightArrow.getY());
            rightArrow.getColor().a = 0f;
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        text.clearActions();
        // Zero-duration actions make the caption and arrows jump at once; only the icon eases down
        // to y 10 over 0.25 seconds.
        text.addAction(Actions.parallel(Actions.fadeOut(0), Actions.moveTo(text.getX(), 0, 0f)));


        if (icon != null) {
            icon.clearActions();
            icon.addAction(Actions.moveTo(icon.getX(), 10, 0.25f));
        }

        if (leftArrow != null) {
            leftArrow.clearActions();
            // Both arrows collapse onto the actor's horizontal center, so the next activate slides
            // them outward from the middle.
            leftArrow.addAction(Actions.parallel(Actions.moveTo((actor.getWidth() / 2f) - (leftArrow.getWidth() / 2f), leftArrow.getY(), 0f), Actions.fadeOut(0f)));
        }

        if (rightArrow != null) {
            rightArrow.clearActions();
            rightArrow.addAction(Actions.parallel(Actions.moveTo((actor.getWidth() / 2f) - (rightArrow.getWidth() / 2f), rightArrow.getY(), 0f), Actions.fadeOut(0f)));
        }
    }

    /**
     * Switches the badge between the text "new" and "0"; setCount shows an explicit number
     * instead.
     */
    public void setNotice(boolean isNoticeOn) {
        if (isNoticeOn) {
            notice.setValueAnimated("new");
        } else {
            notice.setValueAnimated("0");
        }
    }

    public void setCount(int count) {
        notice.setValueAnimated(String.valueOf(count));
    }
}
