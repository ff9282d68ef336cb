// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.scripts;

import com.badlogic.ashley.core.Entity;

/**
 * A script on an entity: init when the entity enters the engine, act every frame (ScriptSystem).
 */
public interface IScript {
    void init(Entity entity);

    void act(float delta);

    void dispose();
}
