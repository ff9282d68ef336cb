/*
 * Interface for objects that expose a 2D position and a height, and whose expiry can be delayed by
 * a delta.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.gdx.math.Vector2;

public interface Locatable {
    Vector2 getPosition();

    void delayExpiry(float delta);

    float getHeight();
}
