/*
 * Pools nine-patches cut from one atlas region using the region's split values, each scaled once
 * by the padding factor given to the pool. obtain is routed through obtainSprite, and reset does
 * nothing, so a returned patch keeps its color and scale.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;

public class SpritePool extends Pool {
    private final TextureAtlas.AtlasRegion region;
    private final float padding;

    @Override
    protected Object newObject() {
        return this.newInstance();
    }

    @Override
    public Object obtain() {
        return this.obtainSprite();
    }

    public SpritePool(TextureAtlas.AtlasRegion atlas, int initialCapacity, int max, float padding) {
        super(initialCapacity, max);
        this.region = atlas;
        this.padding = padding;
    }

    protected SpritePool.PooledSprite newInstance() {
        // Reads split as left, right, top and bottom; a region without split data makes findValue
        // return null, and indexing it throws.
        return new SpritePool.PooledSprite(this.region, this.region.findValue("split")[0], this.region.findValue("split")[1], this.region.findValue("split")[2], this.region.findValue("split")[3]);
    }

    public NinePatch obtainSprite() {
        return (NinePatch) super.obtain();
    }

    public class PooledSprite extends NinePatch implements Pool.Poolable {
        public PooledSprite(TextureRegion region, int left, int right, int top, int bottom) {
            super(region, left, right, top, bottom);
            // Scaled once at construction, with the world scale supplied by RenderCache; since
            // reset does nothing, reuse never rescales.
            this.scale(SpritePool.this.padding, SpritePool.this.padding);
        }

        /**
         * Nothing to reset, because CompositeRenderer sets the patch color before every draw.
         */
        @Override
        public void reset() {
        }
    }
}
