/*
 * Tab button whose background stretches vertically when selected. A click plays a sound and
 * reports the tab's index to the TabListener. select and deselect run activate and deactivate,
 * which tween bg's vertical scale between 1 and the activeBg/bg height ratio. setListener must be
 * called before the first click, since the click handler calls the callback directly.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.ui.tabs.Tab;
import com.gartevik.demolisher.ui.tabs.TabListener;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ScaledButton implements Tab {

    protected TabListener callback;
    protected CompositeActor actor;
    protected boolean enabled = true;

    protected int index;

    protected Image bg;
    protected Image activeBg;

    protected float originalHeight;
    protected float scaleRatio;
    protected float restScale;
    protected boolean selected;

    @Override
    public void init(CompositeActor actor) {
        this.actor = actor;
        originalHeight = this.actor.getHeight();
        bg = (Image) this.actor.getItem("bg");
        activeBg = (Image) this.actor.getItem("activeBg");
        this.restScale = 1f;
        // Scale at which bg matches activeBg's height, e.g. activeBg 60 tall over bg 50 tall gives
        // 1.2.
        this.scaleRatio = this.activeBg.getHeight() / this.bg.getHeight();

        // setup
        this.actor.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // The click itself does not change the highlight; that happens only through
                // select.
                callback.onTabSelected(index);
            }
        });

        reset();
    }

    /**
     * Clears the selected flag only; bg scale and activeBg visibility are left as they are.
     */
    public void reset() {
        selected = false;
    }

    /**
     * Snaps bg back to rest scale, stretches it to scaleRatio over 0.02 s, and only then shows
     * activeBg; clearing actions first cancels any tween still running.
     */
    public void activate() {
        selected = true;
        activeBg.setVisible(false);
        bg.setScaleY(restScale);
        bg.clearActions();
        bg.addAction(Actions.sequence(Actions.scaleTo(bg.getScaleX(), scaleRatio, 0.02f, Interpolation.pow2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        activeBg.setVisible(true);
                    }
                })));
    }

    /**
     * Starts from the stretched scale and returns to rest with a zero-length tween, applied on the
     * next action update; activeBg is hidden at once.
     */
    public void deactivate() {
        selected = false;
        bg.setScaleY(scaleRatio);
        bg.clearActions();
        activeBg.setVisible(false);
        bg.addAction(Actions.sequence(Actions.scaleTo(bg.getScaleX(), restScale, 0f, Interpolation.pow2)));
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void select() {
        activate();

    }

    @Override
    public void deselect() {
        deactivate();
    }

    @Override
    public void setListener(TabListener listener) {
        callback = listener;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public CompositeActor getView() {
        return actor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only stored for isEnabled.
        this.enabled = enabled;

    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
}
