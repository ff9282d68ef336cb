/*
 * Attaches a Rectangle to an entity in its field named sprite.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.math.Rectangle;

public class SpriteComponent implements Component {
    public Rectangle sprite;
}
