/*
 * Gives press feedback by scaling the actor to 93% around its center while it is touched and back
 * to full size on release. The listener is added in init and removed in dispose, so dispose must
 * follow init.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class PressFeedbackScript implements IActorScript {

    private Actor actor;
    private EventListener pressListener;

    @Override
    public void init(final CompositeActor actor) {
        this.actor = actor;
        // Centering the origin makes the scale shrink toward the middle rather than toward a
        // corner.
        actor.setOrigin(actor.getWidth()/2, actor.getHeight()/2);

        pressListener = new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                ((Group) PressFeedbackScript.this.actor).setTransform(true);

                // The cast above requires the actor to be an Group. Transform is switched on only
                // while the scale differs from 1.
                PressFeedbackScript.this.actor.setScale(0.93f);


                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                ((Group) PressFeedbackScript.this.actor).setTransform(false);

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
        actor.removeListener(pressListener);
    }

}
