/*
 * Gives a composite actor a press effect: the actor shrinks to 85% of its scale on touch down and
 * grows back on touch up with a click sound. Extra click listeners registered through
 * addClickListener receive the same touch-down and touch-up events. When the disabled flag is set,
 * forwarding, scaling and sound are all skipped.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class PressScaleHelper {

    private CompositeActor actor;
    private boolean disabled;


    protected final Array<ClickListener> listeners = new Array<>(0);

    public PressScaleHelper(CompositeActor actor) {
        this.actor = actor;
        // Centre origin so the shrink happens around the middle rather than the bottom-left
        // corner.
        this.actor.setOrigin(Align.center);
        attachListeners();
    }

    private void attachListeners() {
        actor.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean b = false;
                if (!disabled) {
                    // process listeners
                    for (int i = 0; i < listeners.size; i++) {
                        listeners.get(i).touchDown(event, x, y, pointer, button);
                    }

                    // Multiplies rather than sets, so any existing scale is kept: a scale of 1
                    // becomes 0.85, and touchUp divides 0.85 back to 1.
                    actor.setScale(actor.getScaleX() * 0.85f, actor.getScaleY() * 0.85f);

                    // The super result tells the stage whether to route the matching touchUp back
                    // to this listener.
                    b = super.touchDown(event, x, y, pointer, button);
                }
                return b;

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!disabled) {
                    // process listeners
                    for (int i = 0; i < listeners.size; i++) {
                        listeners.get(i).touchUp(event, x, y, pointer, button);
                    }


                    actor.setScale(actor.getScaleX() / 0.85f, actor.getScaleY() / 0.85f);
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");

                    super.touchUp(event, x, y, pointer, button);
                }
            }


        });
    }

    /**
     * Adds a listener once, compared by identity; returns false and changes nothing if the same
     * instance is already present.
     */
    public boolean addClickListener(ClickListener listener) {
        boolean b = true;
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        } else {
            b = false;
        }
        return b;
    }


}
