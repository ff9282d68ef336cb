/*
 * Attaches a CompositeInstance to an entity; reset clears it so a component returned to a pool
 * starts without an effect.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.render.scene.CompositeInstance;

public class ParticleComponent2 implements Component, Pool.Poolable {
    public CompositeInstance particleEffect;

    @Override
    public void reset() {
        particleEffect = null;
    }
}
