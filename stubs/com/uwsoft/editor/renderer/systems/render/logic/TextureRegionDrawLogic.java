// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.render.logic;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.TextureRegionComponent;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

/**
 * Draws an image entity's region over its dimensions, transformed and tinted.
 */
public class TextureRegionDrawLogic implements Drawable {
    private final Color color = new Color();

    @Override
    public void draw(Batch batch, Entity entity, float parentAlpha) {
        TextureRegionComponent region = ComponentRetriever.get(entity, TextureRegionComponent.class);
        TransformComponent transform = ComponentRetriever.get(entity, TransformComponent.class);
        DimensionsComponent dimensions = ComponentRetriever.get(entity, DimensionsComponent.class);
        TintComponent tint = ComponentRetriever.get(entity, TintComponent.class);
        if (region.region == null) return;
        Color old = color.set(batch.getColor());
        batch.setColor(tint.color.r, tint.color.g, tint.color.b, tint.color.a * parentAlpha);
        batch.draw(region.region, transform.x, transform.y, transform.originX, transform.originY,
                dimensions.width, dimensions.height, transform.scaleX, transform.scaleY, transform.rotation);
        batch.setColor(old);
    }
}
