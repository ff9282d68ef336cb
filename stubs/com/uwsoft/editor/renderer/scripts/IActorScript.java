// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.scripts;

import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * A script on a CompositeActor: init when added (CompositeActor.addScript), act every frame the
 * actor acts.
 */
public interface IActorScript {
    void init(CompositeActor entity);

    void act(float delta);

    void dispose();
}
