// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.factory.component;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.components.CompositeTransformComponent;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.LayerMapComponent;
import com.uwsoft.editor.renderer.components.NodeComponent;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.data.LayerItemVO;
import com.uwsoft.editor.renderer.data.MainItemVO;
import com.uwsoft.editor.renderer.factory.EntityFactory;

/**
 * A composite entity: its layers and a node for its children (EntityFactory adds them).
 */
public class CompositeComponentFactory extends ComponentFactory {

    @Override
    public void createComponents(Entity root, Entity entity, MainItemVO vo) {
        createCommonComponents(entity, vo, EntityFactory.COMPOSITE_TYPE);
        createParentNodeComponent(root, entity);
        createNodeComponent(root, entity);

        CompositeTransformComponent compositeTransform = new CompositeTransformComponent();
        entity.add(compositeTransform);

        LayerMapComponent layerMap = new LayerMapComponent();
        CompositeItemVO composite = (CompositeItemVO) vo;
        if (composite.composite != null) {
            for (LayerItemVO layer : composite.composite.layers) {
                LayerItemVO copy = new LayerItemVO(layer.layerName);
                copy.isVisible = layer.isVisible;
                layerMap.layers.add(copy);
            }
        }
        entity.add(layerMap);

        entity.add(new NodeComponent());
    }

    @Override
    protected DimensionsComponent createDimensionsComponent(Entity entity, MainItemVO vo) {
        DimensionsComponent dimensions = new DimensionsComponent();
        dimensions.width = ((CompositeItemVO) vo).width;
        dimensions.height = ((CompositeItemVO) vo).height;
        entity.add(dimensions);
        return dimensions;
    }
}
