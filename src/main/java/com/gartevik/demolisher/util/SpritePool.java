/*
 * Pools copies of a template ParticleEffect. obtain is routed through obtainSprite, so every
 * effect handed out is repositioned and reset first.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Pool;

public class SpritePool extends Pool {
    private final ParticleEffect template;

    @Override
    protected Object newObject () {
        return createSprite();
    }

    @Override
    public Object obtain () {
        return obtainSprite();
    }


    public SpritePool( ParticleEffect template, int initialCapacity, int max ) {
        super(initialCapacity, max);

        this.template = template;
    }


    protected PooledSprite createSprite() {
        return new PooledSprite(template);
    }


    public ParticleEffect obtainSprite() {
        ParticleEffect tmp = (ParticleEffect) super.obtain();
        // Places the effect at x -1000 before reset, whatever position it had when it was freed.
        tmp.setPosition(-1000,0);
        tmp.reset();
        return tmp;
    }

    public class PooledSprite extends ParticleEffect {

        private float appliedValue=1;

        PooledSprite(ParticleEffect sprite) {
            super(sprite);
        }

        @Override
        public void reset() {
            super.reset();
        }

        @Override
        public void scaleEffect(float alpha) {
            // Apply only once to existing instance
            if(appliedValue == 1 ) {
                appliedValue = alpha;
                super.scaleEffect(alpha);
            }
        }
    }

}
