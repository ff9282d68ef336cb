package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.d_2;
import com.badlogic.gdx.f.a.e_2;
import com.badlogic.gdx.f.a.f_2;
import com.badlogic.gdx.f.a.g_2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

/**
 * Shrinks the actor to 93% about its centre while pressed and restores it on release.
 */
public class PressFeedbackScript implements IActorScript {

    private b_2 actor;
    private d_2 pressListener;

    @Override
    public void init(final CompositeActor actor) {
        this.actor = actor;
        // A centred origin makes the press shrink toward the middle, not toward a corner.
        actor.setOrigin(actor.getWidth()/2, actor.getHeight()/2);

        pressListener = new g_2() {

            @Override
            public boolean touchDown(f_2 event, float x, float y, int pointer, int button) {
                ((e_2) PressFeedbackScript.this.actor).setTransform(true);

                // The cast above requires the actor to be an e_2. Transform is switched on only
                // while the scale differs from 1.
                PressFeedbackScript.this.actor.setScale(0.93f);


                return true;
            }

            @Override
            public void touchUp(f_2 event, float x, float y, int pointer, int button) {
                ((e_2) PressFeedbackScript.this.actor).setTransform(false);

                PressFeedbackScript.this.actor.setScale(1);

                super.touchUp(event, x, y, pointer, button);
            }


        };

        actor.addListener(pressListener);
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {
        // Removes the listener added in init.
        actor.removeListener(pressListener);
    }

}
