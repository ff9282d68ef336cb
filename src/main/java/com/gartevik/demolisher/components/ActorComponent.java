/*
 * Attaches a BoltGroup to an entity; reset drops the reference so a pooled component comes back
 * empty.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.lightning.BoltGroup;

public class ActorComponent implements Component, Pool.Poolable {
    public BoltGroup actor;

    @Override
    public void reset() {
        actor = null;
    }
}
