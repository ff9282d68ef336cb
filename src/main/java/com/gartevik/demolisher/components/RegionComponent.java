package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;

public class RegionComponent implements Component, Pool.Poolable {
    public TextureRegion region;
    public String regionName;
    public boolean flipX;
    public boolean flipY;
    public float originX;
    public float originY;
    public Color tint;

    /**
     * tint is created once here; reset changes this same instance rather than replacing it.
     */
    public RegionComponent() {
        tint = new Color();
    }

    @Override
    public void reset() {
        region = null;
        regionName = null;
        flipX = false;
        flipY = false;
        originX = 0;
        originY = 0;
        tint.set(Color.WHITE);
    }
}
