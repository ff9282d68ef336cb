/*
 * Hands out short-lived visual entities from two kinds of pool. Particle entities come from the
 * render cache's pools, keyed by effect name and scale; image entities are kept in a local list
 * and reused. spawnParticle and spawnRegion take an entity from the matching pool, show it and
 * move it to the given point. release sends an entity back the way it came, deciding by whether it
 * has a ParticleComponent. Image entities carry a VisibilityComponent and move between
 * pooledEntities (hidden and free) and hiddenEntities (handed out); TimerSystem in this package
 * calls release when an entity's countdown runs out.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.VelocityComponent;
import com.gartevik.demolisher.components.VisibilityComponent;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.components.TextureRegionComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.data.SimpleImageVO;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class EffectPoolSystem extends EntityUpdateSystem {

    /**
     * Free image entities, each hidden and with its VisibilityComponent enabled; obtainRegion pops
     * from the end of this list.
     */
    private Array<Entity> pooledEntities;
    /**
     * Image entities currently handed out by obtainRegion; release removes them by identity before
     * putting them back in pooledEntities.
     */
    private Array<Entity> hiddenEntities;

    private ComponentMapper<VisibilityComponent> timedMapper;
    private ComponentMapper<VelocityComponent> poolMapper;
    private final MainGame game;

    public EffectPoolSystem(MainGame game) {
        super(Family.all(VisibilityComponent.class).get());
        pooledEntities = new Array<Entity>();
        hiddenEntities = new Array<Entity>();
        timedMapper = ComponentMapper.getFor(VisibilityComponent.class);
        poolMapper = ComponentMapper.getFor(VelocityComponent.class);
        this.game = game;
    }

    /**
     * No per-entity work here: pooling is driven entirely by the spawn and release calls.
     */
    @Override
    protected void updateEntity(Entity entity, float deltaTime) { }

    /**
     * Linear scan of the free list comparing MainItemComponent.entityType; returns true on the
     * first match and false for an empty list.
     */
    private boolean hasEntityOfType(int type) {
        Entity found = null;
        Entity entity;
        for (int i = 0; i < pooledEntities.size; i++) {
            entity = pooledEntities.get(i);
            if (ComponentRetriever.get(entity, MainItemComponent.class).entityType != type) {
                continue;
            }
            found = entity;
            break;
        }
        return found != null;
    }

    private Entity obtainParticle(String particleEffectName, float scaling) {
        // The pool is chosen by effect name and scale, so release must free the entity into the
        // pool for the same pair, which it reads back from the ParticleComponent.
        Entity entity = (Entity) game.renderCache.getParticlePool(particleEffectName, scaling).obtain();
        ComponentRetriever.get(entity, MainItemComponent.class).visible = true;

        ParticleComponent particleComponent = ComponentRetriever.get(entity, ParticleComponent.class);
        // The effect's own position is set to (-1000, 0) before it is restarted; the point the
        // caller asks for is written to the TransformComponent in spawnParticle, not here.
        particleComponent.particleEffect.setPosition(-1000, 0);
        particleComponent.particleEffect.start();

        return entity;
    }

    public Entity spawnParticle(String name, float x, float y, float scale) {
        Entity bullet = obtainParticle(name, scale);
        TransformComponent transform = ComponentRetriever.get(bullet, TransformComponent.class);
        transform.x = x;
        transform.y = y;

        return bullet;
    }
    
    /**
     * Builds a new image entity under the scene root, hides it and adds a VisibilityComponent so
     * it is tracked like any pooled entity; it is appended to the free list, where obtainRegion's
     * pop picks it up straight away.
     */
    private void createImageEntity(String key) {
        SimpleImageVO particle = new SimpleImageVO();
        particle.imageName = key;
        Entity entity;
        try {
            entity = game.sceneLoader.getEntityFactory().createEntity(game.sceneLoader.getRootEntity(), particle);
        } catch (Exception e) {
           // Any failure from the entity factory becomes an Error naming the key; an Error is not
           // an Exception, so it passes through ordinary catch (Exception) blocks.
           throw new Error("Image " + key + " not found");
        }

        game.sceneLoader.addEntity(entity);
        ComponentRetriever.get(entity, MainItemComponent.class).visible = false;
        entity.add(new VisibilityComponent());
        pooledEntities.add(entity);
    }

    private Entity obtainRegion(String regionName) {
        // A new image entity is created only when no free entity has entityType 1; otherwise an
        // existing one is reused and retextured below.
        if (!hasEntityOfType(1)) {
            createImageEntity(regionName);
        }

        Entity entity = pooledEntities.pop();

        TextureRegionComponent textureRegionComponent = ComponentRetriever.get(entity, TextureRegionComponent.class);
        textureRegionComponent.regionName = regionName;
        // Region and dimensions are both reset on every reuse, so an entity freed after showing
        // one image can take another image of a different size.
        textureRegionComponent.region = game.sceneLoader.getResourceManager().getTextureRegion(regionName);

        DimensionsComponent dimension = ComponentRetriever.get(entity, DimensionsComponent.class);
        dimension.width = textureRegionComponent.region.getRegionWidth();
        dimension.height = textureRegionComponent.region.getRegionHeight();

        VisibilityComponent timed = timedMapper.get(entity);
        // enabled stays false while the entity is handed out and is set back to true by release.
        timed.enabled = false;

        hiddenEntities.add(entity);
        ComponentRetriever.get(entity, MainItemComponent.class).visible = true;
        return entity;
    }

    public Entity spawnRegion(String sprite, float x, float y) {
        Entity bullet = obtainRegion(sprite);
        TransformComponent transform = ComponentRetriever.get(bullet, TransformComponent.class);
        transform.x = x;
        transform.y = y;

        return bullet;
    }

    /**
     * Returns an entity obtained from spawnParticle or spawnRegion to its pool.
     */
    public void release(Entity entity) {
        MainItemComponent mainItemComponent = ComponentRetriever.get(entity, MainItemComponent.class);
        ParticleComponent particleComponent = ComponentRetriever.get(entity, ParticleComponent.class);
        // Particle entities go back to the render cache pool named by their ParticleComponent's
        // name and scale; all other entities go back to the local free list and are hidden.
        if (entity.getComponent(ParticleComponent.class) != null) {
            game.renderCache.getParticlePool(particleComponent.particleName, particleComponent.getScale()).free(entity);
        } else {
            VisibilityComponent timed = timedMapper.get(entity);
            timed.enabled = true;

            hiddenEntities.removeValue(entity, true);
            pooledEntities.add(entity);
            mainItemComponent.visible = false;
        }
    }


}
