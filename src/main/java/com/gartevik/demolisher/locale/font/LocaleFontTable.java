/*
 * Maps locale codes to font configurations and, in loadFonts, queues the chosen locale's font at
 * four UI sizes. The constructor builds the whole table from the assets folder name, getConfig
 * resolves a code with a fallback, and the chosen FontConfig does the queueing.
 */
package com.gartevik.demolisher.locale.font;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.assets.GameResources;
import com.uwsoft.editor.renderer.resources.FontSizePair;

import java.util.HashMap;

public class LocaleFontTable {
    private HashMap<String, FontConfig> fontsByLocale = new HashMap<>();

    private GameResources fontLoader;

    public LocaleFontTable(String assetsFolder, GameResources fontLoader) {
        this.fontLoader = fontLoader;
        // The six locales below share the same setup: fonts/<assetsFolder>/ui-font with
        // <assetsFolder>/ui/pack.atlas.
        String fontAtlasPath = assetsFolder + "/ui/pack.atlas";

        fontsByLocale.put("en", new FontConfig("fonts/"+assetsFolder + "/ui-font", fontAtlasPath));
        fontsByLocale.put("fr", new FontConfig("fonts/"+assetsFolder + "/ui-font", fontAtlasPath));
        fontsByLocale.put("de", new FontConfig("fonts/"+assetsFolder + "/ui-font", fontAtlasPath));
        fontsByLocale.put("pt", new FontConfig("fonts/"+assetsFolder + "/ui-font", fontAtlasPath));
        fontsByLocale.put("it", new FontConfig("fonts/"+assetsFolder + "/ui-font", fontAtlasPath));
        fontsByLocale.put("es", new FontConfig("fonts/"+assetsFolder + "/ui-font", fontAtlasPath));

        // hy keeps a folder-based font path but takes its atlas from a fixed android_mid path;
        // zh_CN and zh_TW each get a separate ChineseFontConfig instance.
        fontsByLocale.put("hy", new FontConfig("fonts/"+assetsFolder +"/localization.hy_AM/ui-font", "fonts/android_mid/localization.hy_AM/atlas.atlas"));
        fontsByLocale.put("zh_CN", new ChineseFontConfig());
        fontsByLocale.put("zh_TW", new ChineseFontConfig());
        fontsByLocale.put("ru", new RussianFontConfig());
    }

    public FontConfig getConfig(String localeCode) {
        // Unknown codes, and null since no null key is stored, fall back to the en entry;
        // getConfig("ja") returns it.
        return fontsByLocale.containsKey(localeCode) ? fontsByLocale.get(localeCode) : fontsByLocale.get("en");
    }

    public void setFontLoader(GameResources loader) {
        fontLoader = loader;
    }

    public void loadFonts(AssetManager assets, String localeCode) {
        Array<FontSizePair> fontSizes = new Array<>();
        // These sizes must match the keys of the subclasses' size maps, which hold exactly 70, 60,
        // 50 and 40.
        fontSizes.add(new FontSizePair("ui-font", 70));
        fontSizes.add(new FontSizePair("ui-font", 60));
        fontSizes.add(new FontSizePair("ui-font", 50));
        fontSizes.add(new FontSizePair("ui-font", 40));

        FontConfig fontConfig = getConfig(localeCode);
        fontConfig.queueFont(assets, fontSizes);
    }
}
