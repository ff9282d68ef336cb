// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.uwsoft.editor.renderer.components.LayerMapComponent;
import com.uwsoft.editor.renderer.components.NodeComponent;
import com.uwsoft.editor.renderer.components.ZIndexComponent;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

import java.util.Comparator;

/**
 * Keeps each composite's children in drawing order: by the rank of their layer, then by zIndex.
 */
public class LayerSystem extends IteratingSystem {

    private final Comparator<Entity> order = new Comparator<Entity>() {
        @Override
        public int compare(Entity a, Entity b) {
            ZIndexComponent za = ComponentRetriever.get(a, ZIndexComponent.class);
            ZIndexComponent zb = ComponentRetriever.get(b, ZIndexComponent.class);
            if (za.layerIndex != zb.layerIndex) return za.layerIndex < zb.layerIndex ? -1 : 1;
            return Integer.compare(za.getZIndex(), zb.getZIndex());
        }
    };

    public LayerSystem() {
        super(Family.all(LayerMapComponent.class, NodeComponent.class).get());
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
        LayerMapComponent layerMap = ComponentRetriever.get(entity, LayerMapComponent.class);
        NodeComponent node = ComponentRetriever.get(entity, NodeComponent.class);
        for (Entity child : node.children) {
            ZIndexComponent zIndex = ComponentRetriever.get(child, ZIndexComponent.class);
            zIndex.layerIndex = layerMap.getIndex(zIndex.layerName);
        }
        node.children.sort(order);
    }
}
