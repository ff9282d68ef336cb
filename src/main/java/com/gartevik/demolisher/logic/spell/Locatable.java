package com.gartevik.demolisher.logic.spell;

import com.badlogic.gdx.math.n;

/**
 * Something with a position and a height that can be read and set.
 */
public interface Locatable {
    n getPosition();

    void setHeight(float height);

    float getHeight();
}
