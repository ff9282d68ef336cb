// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.render.logic;

import com.uwsoft.editor.renderer.factory.EntityFactory;

import java.util.HashMap;

/**
 * The drawable for each entity type: images and particle effects built in, others added.
 */
public class DrawableLogicMapper {

    private final HashMap<Integer, Drawable> logicClassMap = new HashMap<Integer, Drawable>();

    public DrawableLogicMapper() {
        logicClassMap.put(EntityFactory.IMAGE_TYPE, new TextureRegionDrawLogic());
        logicClassMap.put(EntityFactory.PARTICLE_TYPE, new ParticleDrawableLogic());
    }

    public void addDrawableToMap(int type, Drawable drawable) {
        logicClassMap.put(type, drawable);
    }

    public Drawable getDrawable(int type) {
        return logicClassMap.get(type);
    }
}
