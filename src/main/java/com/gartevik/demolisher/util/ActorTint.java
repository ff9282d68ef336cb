/*
 * Sets scene2d actor colors to opaque red or back to white, either on one actor or on every
 * non-composite descendant of a composite actor.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ActorTint {

    public static void tintRedRecursive(CompositeActor actor) {
        for ( Actor ac : actor.getChildren()) {
            // Composite children are walked rather than tinted, so only leaf actors change color
            // at any depth, and a composite's own color stays as it was.
            if (ac instanceof CompositeActor) {
                tintRedRecursive((CompositeActor)ac);
            } else {
                ac.setColor(1,0,0,1);
            }
        }
    }

    public static void tintDefaultRecursive(CompositeActor actor) {
        for ( Actor ac : actor.getChildren()) {
            if (ac instanceof CompositeActor) {
                tintDefaultRecursive((CompositeActor)ac);
            } else {
                ac.setColor(Color.WHITE);
            }
        }
    }



    public static void tintRed(Actor actor) {
        actor.setColor(1,0,0,1);
    }

    public static void tintDefault(Actor actor) {
        actor.setColor(Color.WHITE);
    }
}
