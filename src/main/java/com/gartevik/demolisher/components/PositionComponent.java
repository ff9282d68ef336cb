/*
 * Stores an entity's x and y, both starting at zero.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;

public class PositionComponent implements Component {
    public float x = 0;
    public float y = 0;
}
