// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems;

import com.badlogic.ashley.core.EntitySystem;

/**
 * Steps sprite-animation entities. EntityFactory builds none (the project's resource retriever
 * supports no sprite animations), so there is nothing to step.
 */
public class SpriteAnimationSystem extends EntitySystem {
}
