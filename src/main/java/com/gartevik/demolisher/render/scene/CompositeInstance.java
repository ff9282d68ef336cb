/*
 * Holds the per-instance runtime state for a composite whose item tree is shared through a
 * CompositeBuilder. It keeps pooled skeletons, animation states, nine-patches and particle sprites
 * keyed by item, plus one BlockData per item name. Call setBuilder first; acquire then obtains the
 * pooled objects from a RenderCache once, and release returns them and clears the initialized flag
 * so the next acquire refills. CompositeRenderer reads the maps when drawing, and the flat
 * animations and activeParticles arrays when updating.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.gartevik.demolisher.util.SpritePool.PooledSprite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An instance of a composite VO.
 */
public class CompositeInstance {

    private boolean initialized = false;
    /**
     * Keyed by CompositeItem, which defines no equals or hashCode, so each item object has its own
     * entry even when names repeat.
     */
    public HashMap<CompositeItem, Skeleton> skeletons = new HashMap<CompositeItem, Skeleton>();
    public HashMap<CompositeItem, AnimationState> animationStates = new HashMap<CompositeItem, AnimationState>();
    public HashMap<CompositeItem, NinePatch> sprites = new HashMap<CompositeItem, NinePatch>();
    public HashMap<CompositeItem, PooledSprite> particles = new HashMap<CompositeItem, PooledSprite>();
    /**
     * Flat lists covering nested items too, so updates need no tree walk.
     */
    public Array<AnimationState> animations = new Array<AnimationState>();
    public Array<PooledSprite> activeParticles = new Array<PooledSprite>();
    /**
     * Keyed by identifier, so items sharing a name share one state.
     */
    public HashMap<String, BlockData> itemStates;
    public com.gartevik.demolisher.render.scene.CompositeBuilder builder;
    public boolean visible = true;

    public CompositeItem getItem(String name) {
        // Searches the builder's index, which includes items inside nested composites.
        return this.builder.itemsByName.get(name);
    }

    /**
     * Leaves initialized untouched and returns nothing to pools, so call it before acquire or
     * after release.
     */
    public void setBuilder(CompositeBuilder builder) {
        this.builder = builder;
        this.itemStates = this.builder.createItemStates();
        this.skeletons.clear();
        this.animationStates.clear();
        this.sprites.clear();
        this.particles.clear();
        this.animations.clear();
        this.activeParticles.clear();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Runs only while not initialized, so repeated calls, from the pool and from the renderer,
     * obtain resources once.
     */
    public void acquire(RenderCache cache) {
        if (!this.initialized) {
            this.acquireItems(cache, this.builder.getItems());
            this.initialized = true;
        }

    }

    /**
     * The nested loops form a depth-first walk: each item obtains pooled objects by its type, and
     * a type 3 item then recurses into its children. Type 0 images need nothing pooled.
     */
    private void acquireItems(RenderCache cache, Array<CompositeItem> items) {
        Iterator iterator = items.iterator();

        while (true) {
            while (true) {
                CompositeItem item;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    item = (CompositeItem) iterator.next();
                    if (item.type == 1) {
                        Skeleton skeleton = (Skeleton) cache.getSkeletonPool(item.resourceName).obtain();
                        AnimationState animationState = (AnimationState) cache.getAnimationStatePool(item.resourceName).obtain();
                        // Starts the skeleton data's first animation on track 0, looping; skeleton
                        // data without animations makes get(0) fail.
                        animationState.setAnimation(0, ((Animation) skeleton.getData().getAnimations().get(0)).getName(), true);
                        this.skeletons.put(item, skeleton);
                        this.animationStates.put(item, animationState);
                        this.animations.add(animationState);
                    }

                    if (item.type == 4) {
                        NinePatch sprite = cache.getSpritePool(item.resourceName).obtainSprite();
                        this.sprites.put(item, sprite);
                    }

                    if (item.type == 2) {
                        PooledSprite particle = (PooledSprite) cache.getParticlePool(item.resourceName).obtainSprite();
                        // Only item.scaleX is applied, as a uniform effect scale.
                        particle.scaleEffect(item.scaleX);
                        this.particles.put(item, particle);
                        this.activeParticles.add(particle);
                    }
                } while (item.type != 3);

                this.acquireItems(cache, item.children);
            }
        }
    }

    /**
     * Frees every object to the pool chosen by its item's resourceName, which matches the pool it
     * came from. It then clears all collections and the flag, so a later acquire obtains fresh
     * objects.
     */
    public void release(RenderCache cache) {
        Iterator iterator = this.skeletons.entrySet().iterator();

        Map.Entry entry;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            cache.getSkeletonPool(((CompositeItem) entry.getKey()).resourceName).free(entry.getValue());
        }

        iterator = this.animationStates.entrySet().iterator();

        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            cache.getAnimationStatePool(((CompositeItem) entry.getKey()).resourceName).free(entry.getValue());
        }

        iterator = this.particles.entrySet().iterator();

        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            cache.getParticlePool(((CompositeItem) entry.getKey()).resourceName).free(entry.getValue());
        }

        iterator = this.sprites.entrySet().iterator();

        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            cache.getSpritePool(((CompositeItem) entry.getKey()).resourceName).free(entry.getValue());
        }

        this.skeletons.clear();
        this.animationStates.clear();
        this.particles.clear();
        this.sprites.clear();
        this.animations.clear();
        this.activeParticles.clear();
        this.initialized = false;
    }

    /**
     * Returns null for a name that has no state.
     */
    public BlockData getItemState(String identifier) {
        return this.itemStates.get(identifier);
    }

    public Array<CompositeItem> getItems() {
        return this.builder.getItems();
    }

    /**
     * Tests only top-level items in ascending z order and returns the first hit, so the lowest-z
     * item under the point wins. Items without a visible state are skipped, and scale and rotation
     * are ignored. With x=10, y=0, size 5 and no offset, (10,2) hits but (15,2) and (12,0) miss,
     * because the bottom edge is exclusive.
     */
    public String findItemAt(float x, float y) {
        for (int i = 0; i < this.builder.getItems().size; ++i) {
            CompositeItem item = this.builder.getItems().get(i);
            if (this.itemStates.containsKey(item.identifier) && this.itemStates.get(item.identifier).visible) {
                float tx = item.x;
                float ty = item.y;
                float tw = item.width;
                float th = item.height;
                tx += this.itemStates.get(item.identifier).offsetX;
                ty += this.itemStates.get(item.identifier).offsetY;
                if (x >= tx && y > ty && x < tx + tw && y < ty + th) {
                    return item.identifier;
                }
            }
        }

        return null;
    }
}
