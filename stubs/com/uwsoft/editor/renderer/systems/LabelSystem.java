// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems;

import com.badlogic.ashley.core.EntitySystem;

/**
 * Steps label entities. EntityFactory builds none (labels are CompositeActor items), so there
 * is nothing to step.
 */
public class LabelSystem extends EntitySystem {
}
