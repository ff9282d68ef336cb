/*
 * Replaces the picture shown by a scene2d Image with a texture region and resizes the image to the
 * region's pixel size, optionally looking the region up by name in the game's project manager.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.gartevik.demolisher.core.MessageDispatcher;

public class ImageUtils {

    public static void applyRegion(Image actor, TextureRegion region) {
        actor.setDrawable(new TextureRegionDrawable(region));
        actor.setWidth(region.getRegionWidth());
        actor.setHeight(region.getRegionHeight());
    }

    public static void applyRegionByName(Image actor, String regionName) {
        TextureRegion region = MessageDispatcher.getGame().projectManager.getTextureRegion(regionName);

        applyRegion(actor,region);
    }
}
