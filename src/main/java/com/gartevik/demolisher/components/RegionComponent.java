/*
 * Drawing data for a texture region (its flips, origin and tint) plus the loot drop fields noted
 * below, all returned to defaults by reset for pool reuse.
 */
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
    // Loot drop state (LootSystem): material type, seconds left, whether it has landed, and the
    // glow drawn behind rare drops.
    public String type;
    public float lifetime;
    public boolean landed;
    public boolean rare;
    public Color glowColor = new Color();
    public float glowRotation;

    /**
     * tint and glowColor are made once per component; reset sets them to white in place instead of
     * replacing them.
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
        // Loot state is cleared too, so a recycled component starts as an unlanded, non-rare drop
        // with no time left.
        type = null;
        lifetime = 0;
        landed = false;
        rare = false;
        glowColor.set(Color.WHITE);
        glowRotation = 0;
    }
}
