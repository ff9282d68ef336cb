// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * The children of a composite entity, in drawing order.
 */
public class NodeComponent implements Component {
    public SnapshotArray<Entity> children = new SnapshotArray<Entity>(true, 1, Entity.class);

    public void addChild(Entity child) {
        children.add(child);
    }

    public void removeChild(Entity child) {
        children.removeValue(child, true);
    }
}
