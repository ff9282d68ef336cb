// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.factory.component;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.TextureRegionComponent;
import com.uwsoft.editor.renderer.data.MainItemVO;
import com.uwsoft.editor.renderer.data.SimpleImageVO;
import com.uwsoft.editor.renderer.factory.EntityFactory;

public class SimpleImageComponentFactory extends ComponentFactory {

    @Override
    public void createComponents(Entity root, Entity entity, MainItemVO vo) {
        TextureRegionComponent region = new TextureRegionComponent();
        region.regionName = ((SimpleImageVO) vo).imageName;
        region.region = rm.getTextureRegion(region.regionName);
        entity.add(region);
        createCommonComponents(entity, vo, EntityFactory.IMAGE_TYPE);
        createParentNodeComponent(root, entity);
        createNodeComponent(root, entity);
    }

    /**
     * The region's size in world units (throws when the region is missing).
     */
    @Override
    protected DimensionsComponent createDimensionsComponent(Entity entity, MainItemVO vo) {
        TextureRegionComponent region = entity.getComponent(TextureRegionComponent.class);
        DimensionsComponent dimensions = new DimensionsComponent();
        dimensions.width = region.region.getRegionWidth() * getWorldMultiplier();
        dimensions.height = region.region.getRegionHeight() * getWorldMultiplier();
        entity.add(dimensions);
        return dimensions;
    }
}
