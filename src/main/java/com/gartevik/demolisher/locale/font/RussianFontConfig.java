/*
 * Generates a font from one TTF file with FreeType at each requested UI size, with its own pixel
 * size, border and a fixed character list, and queues it with the AssetManager. Unlike
 * ChineseFontConfig it sets no custom font data, so wrapping follows the default BitmapFont
 * behaviour.
 */
package com.gartevik.demolisher.locale.font;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.loaders.BitmapFontLoader;
import com.gartevik.demolisher.assets.GameResources;
import com.uwsoft.editor.renderer.resources.FontSizePair;

import java.util.HashMap;

public class RussianFontConfig extends FontConfig {
    /**
     * Requested size as a decimal string to FreeType pixel size; only 70, 60, 50 and 40 are
     * present, so another size unboxes null into a NullPointerException.
     */
    HashMap<String, Integer> fontSizes = new HashMap<>();

    public RussianFontConfig()
    {
        this.fontFile = "localization.ru_RU/roboto_bold.ttf";
        this.androidMid = true;

        fontSizes.put("70", 37);
        fontSizes.put("60", 32);
        fontSizes.put("50", 27);
        fontSizes.put("40", 23);
    }


    @Override
    public void queueFont(AssetManager assets, Array<FontSizePair> sizes) {
        BitmapFontLoader.BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
        param.fontSizes.addAll(sizes);
        FreeTypeFontGenerator.FreeTypeFontParameter gParams;

        for (FontSizePair fontSize : sizes) {
            gParams = new FreeTypeFontGenerator.FreeTypeFontParameter();
            gParams.incremental = true;
            gParams.size = fontSizes.get("" + fontSize.fontSize);
            gParams.minFilter =  Texture.TextureFilter.Linear;
            gParams.magFilter = Texture.TextureFilter.Linear;
            // Sizes above 40 get a 2 pixel border and a spaceX of -2 that pulls glyphs closer; 40
            // gets a 1 pixel border with normal spacing.
            if (fontSize.fontSize > 40) {
                gParams.borderWidth = 2f;
                gParams.borderColor = new Color(0x423815ff);
                gParams.spaceX = -2;
            } else {
                gParams.borderWidth = 1.0f;
                gParams.borderColor = new Color(0x423815ff);
            }

            // Only the characters in this string are requested from the generator, for every size.
            gParams.characters = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя1234567890.,:;_¡!¿?\"'+-*/()[]={}@qwertyuiopasdfghjklzxcvbnm";

            param.generatorParams.put(fontSize, gParams);
        }

        param.fontPathPrefix = "fonts/android_mid/"+fontFile;
        param.generated = true;

        assets.load("data.localefont", GameResources.FontCache.class, param);
    }
}
