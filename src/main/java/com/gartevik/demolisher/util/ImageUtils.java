package com.gartevik.demolisher.util;

import com.badlogic.gdx.f.a.b.b_2;
import com.badlogic.gdx.f.a.c.n;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.gartevik.demolisher.core.MessageDispatcher;

public class ImageUtils {

    /**
     * After the region is applied, the actor is resized to the region's pixel width and height.
     */
    public static void applyRegion(b_2 actor, TextureRegion region) {
        actor.a(new n(region));
        actor.setWidth(region.getRegionWidth());
        actor.setHeight(region.getRegionHeight());
    }

    public static void applyRegionByName(b_2 actor, String regionName) {
        // The region is looked up by name through the game's project manager.
        TextureRegion region = MessageDispatcher.getGame().projectManager.getTextureRegion(regionName);

        applyRegion(actor,region);
    }
}
