package com.gartevik.demolisher.util;

import com.badlogic.gdx.graphics.g2d.g_2;
import com.badlogic.gdx.utils.Pool;

/**
 * Every sprite is a copy of one template. obtain is overridden so that every sprite passes through
 * obtainSprite.
 */
public class SpritePool extends Pool {
    private final g_2 template;

    @Override
    protected Object newObject () {
        return createSprite();
    }

    @Override
    public Object obtain () {
        // obtainSprite calls super.obtain, which keeps this override from recursing.
        return obtainSprite();
    }


    public SpritePool( g_2 template, int initialCapacity, int max ) {
        super(initialCapacity, max);

        this.template = template;
    }


    protected PooledSprite createSprite() {
        return new PooledSprite(template);
    }


    public g_2 obtainSprite() {
        // Fresh and reused sprites both get the same two calls before return.
        g_2 tmp = (g_2) super.obtain();
        tmp.a(-1000,0);
        tmp.b();
        return tmp;
    }

    public class PooledSprite extends g_2 {

        /**
         * 1 means no alpha has been stored yet.
         */
        private float appliedValue=1;

        PooledSprite(g_2 sprite) {
            super(sprite);
        }

        @Override
        public void b() {
            super.b();
        }

        @Override
        public void b(float alpha) {
            // Apply only once to existing instance
            if(appliedValue == 1 ) {
                appliedValue = alpha;
                super.b(alpha);
            }
        }
    }

}
