/*
 * Pools CompositeInstances that all share one builder and cache. Every obtain acquires the
 * instance's pooled resources, and freeing an instance runs reset, which releases them back to the
 * cache.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.utils.Pool;

public class CompositeInstancePool extends Pool {
    private final CompositeBuilder builder;
    private final RenderCache cache;

    protected CompositeInstancePool.PooledCompositeInstance newInstance() {
        return new CompositeInstancePool.PooledCompositeInstance(this.builder);
    }

    public CompositeInstance obtainInstance() {
        CompositeInstance instance = (CompositeInstance) super.obtain();
        instance.acquire(this.cache);
        return instance;
    }

    @Override
    protected Object newObject() {
        return this.newInstance();
    }

    @Override
    public Object obtain() {
        return this.obtainInstance();
    }

    public CompositeInstancePool(RenderCache cache, CompositeBuilder builder, int initialCapacity, int max) {
        super(initialCapacity, max);
        this.builder = builder;
        this.cache = cache;
    }

    /**
     * Inner class so reset can reach the enclosing pool's cache.
     */
    public class PooledCompositeInstance extends CompositeInstance implements Pool.Poolable {
        public PooledCompositeInstance(CompositeBuilder builder) {
            this.setBuilder(builder);
        }

        @Override
        public void reset() {
            this.release(CompositeInstancePool.this.cache);
        }

    }
}
