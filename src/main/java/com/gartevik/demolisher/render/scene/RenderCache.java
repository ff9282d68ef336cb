/*
 * Creates object pools on first request, one per resource name or key, from GameResources with
 * initial capacity 3 and maximum 100, so all composite instances share pooled skeletons, animation
 * states, nine-patches and particles. It also holds the one SkeletonMeshRenderer used for drawing
 * spines. dispose clears every pool and drops the mesh renderer.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.lightning.BoltGroupPool;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.ParticleEffectPool;

import java.util.HashMap;

public class RenderCache {
    private GameResources resources;

    /**
     * Uses the util package's SpritePool, which differs from this package's nine-patch SpritePool.
     */
    private HashMap<String, com.gartevik.demolisher.util.SpritePool> particlePools = new HashMap<String, com.gartevik.demolisher.util.SpritePool>();
    private HashMap<String, SkeletonPool> skeletonPools = new HashMap<String, SkeletonPool>();
    private HashMap<String, AnimationStatePool> animationPools = new HashMap<String, AnimationStatePool>();
    private HashMap<String, CompositeInstancePool> compositePools = new HashMap<String, CompositeInstancePool>();
    private HashMap<String, SpritePool> spritePools = new HashMap<String, SpritePool>();
    private HashMap<String, ParticleEffectPool> atlasPools = new HashMap<String, ParticleEffectPool>();

    /**
     * Keyed by depth*200 + count, built in getLayer.
     */
    private HashMap<Integer, BoltGroupPool> layerPools = new HashMap<Integer, BoltGroupPool>();

    private SkeletonMeshRenderer meshRenderer;

    public RenderCache(GameResources resources) {
        this.resources = resources;
        this.meshRenderer = new SkeletonMeshRenderer();
    }

    public com.gartevik.demolisher.util.SpritePool getParticlePool(String particleResourceName) {
        // Logs the name on every request, not only when creating.
        Log2.log(particleResourceName);
        if (!this.particlePools.containsKey(particleResourceName)) {
            this.particlePools.put(particleResourceName, new com.gartevik.demolisher.util.SpritePool(this.resources.getParticleEffect(particleResourceName), 3, 100));
        }

        return this.particlePools.get(particleResourceName);
    }

    public SpritePool getSpritePool(String regionName) {
        if (!this.spritePools.containsKey(regionName)) {
            // The region must be an AtlasRegion; the world scale becomes the pool's scale for each
            // nine-patch.
            SpritePool spritePool = new SpritePool((TextureAtlas.AtlasRegion) this.resources.getTextureRegion(regionName), 3, 100, this.resources.getWorldScale());
            this.spritePools.put(regionName, spritePool);
        }

        return this.spritePools.get(regionName);
    }

    public BoltGroupPool getLayer(int depth, int count) {
        // Depth 2 with count 5 gives key 405; keys stay distinct only while count is within
        // 0..199, since (0,200) and (1,0) both give 200.
        Integer key = depth * 200 + count;
        if (!this.layerPools.containsKey(key)) {
            BoltGroupPool layerPool = new BoltGroupPool(depth, count);
            this.layerPools.put(key, layerPool);
        }

        return this.layerPools.get(key);
    }

    public SkeletonPool getSkeletonPool(String resourceName) {
        if (!this.skeletonPools.containsKey(resourceName)) {
            this.skeletonPools.put(resourceName, new SkeletonPool(this.resources.getSkeletonData(resourceName), 3, 100));
        }

        return this.skeletonPools.get(resourceName);
    }

    public AnimationStatePool getAnimationStatePool(String resourceName) {
        if (!this.animationPools.containsKey(resourceName)) {
            this.animationPools.put(resourceName, new AnimationStatePool(this.resources.getSpineAnimation(resourceName).animationStateData, 3, 100));
        }

        return this.animationPools.get(resourceName);
    }

    public CompositeInstancePool getCompositePool(String resourceName) {
        if (!this.compositePools.containsKey(resourceName)) {
            // The pool is built with the builder returned by getGroupData, so every instance of a
            // resource shares one item tree.
            this.compositePools.put(resourceName, new CompositeInstancePool(this, this.resources.getGroupData(resourceName), 3, 100));
        }

        return this.compositePools.get(resourceName);
    }

    /**
     * Keyed by atlas alone, so width only takes effect when the pool is first created; later calls
     * with another width get that first pool.
     */
    public ParticleEffectPool getParticlePool(String atlas, float width) {
        if (!this.atlasPools.containsKey(atlas)) {
            this.atlasPools.put(atlas, new ParticleEffectPool(MessageDispatcher.getGame().sceneLoader, atlas, width, 3, 100));
        }

        return this.atlasPools.get(atlas);
    }

    public SkeletonMeshRenderer getMeshRenderer() {
        return this.meshRenderer;
    }

    /**
     * Clearing drops the free objects in each pool; objects already obtained are untouched. The
     * maps are kept, so later get calls return the cleared pools, while getMeshRenderer returns
     * null from then on.
     */
    public void dispose() {
        for (com.gartevik.demolisher.util.SpritePool pool : this.particlePools.values()) {
            pool.clear();
        }

        for (SkeletonPool pool : this.skeletonPools.values()) {
            pool.clear();
        }

        for (AnimationStatePool pool : this.animationPools.values()) {
            pool.clear();
        }

        for (CompositeInstancePool pool : this.compositePools.values()) {
            pool.clear();
        }

        for (SpritePool pool : this.spritePools.values()) {
            pool.clear();
        }

        for (ParticleEffectPool pool : this.atlasPools.values()) {
            pool.clear();
        }

        this.meshRenderer = null;
    }
}
