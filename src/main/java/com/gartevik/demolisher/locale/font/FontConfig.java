/*
 * Holds a locale font's paths and queues it with the AssetManager using fontPath as prefix plus
 * atlasPath; subclasses override queueFont to generate from a TTF file instead.
 */
package com.gartevik.demolisher.locale.font;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.loaders.BitmapFontLoader;
import com.gartevik.demolisher.assets.GameResources;
import com.uwsoft.editor.renderer.resources.FontSizePair;

public class FontConfig {
    public String fontPath;
    public String fontFile;
    public String atlasPath;
    private boolean enabled = true;
    public boolean androidMid = false;

    public FontConfig() {
    }

    public FontConfig(String path) {
        fontPath = path;
    }

    public FontConfig(String path, String atlasPath) {
        this(path);
        this.atlasPath = atlasPath;
    }

    public void prepare() {

    }

    /**
     * Every config queues under the same asset name with the FontCache type, so the loaded font is
     * found by that name whichever locale chose it.
     */
    public void queueFont(AssetManager assets, Array<FontSizePair> sizes) {
        BitmapFontLoader.BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
        param.fontSizes.addAll(sizes);
        param.atlasPath = atlasPath;
        param.fontPathPrefix = fontPath;

        assets.load("data.localefont", GameResources.FontCache.class, param);
    }
}
