/*
 * Stores an entity's x and y velocity, both starting at zero.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;

public class VelocityComponent implements Component {
    public float x = 0;
    public float y = 0;
}
