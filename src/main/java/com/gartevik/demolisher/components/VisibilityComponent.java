/*
 * Holds one flag for an entity, enabled by default.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;

public class VisibilityComponent implements Component{
    public boolean enabled = true;
}
