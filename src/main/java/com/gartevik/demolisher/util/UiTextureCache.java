/*
 * Static lookup of UI textures through the game's project manager, using names built from PREFIX
 * and SUFFIX and memoized in a lazily created singleton. A changed PREFIX or SUFFIX is not applied
 * to names already cached until clearCache drops both name maps and the singleton.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.HashMap;

/**
 * Caches prefixed UI material texture names and looks up their regions
 */
public class UiTextureCache {
    private static UiTextureCache instance;
    public  static float iconScale = 0.33f;
    public static String PREFIX="ui-mat-";
    public static String SUFFIX="-pack";

    private HashMap<String,String> prefixedNames = new HashMap<>();
    private HashMap<String,String> packedNames = new HashMap<>();

    private UiTextureCache() {
    }

    private static UiTextureCache getInstance() {
        if(instance == null) {
            instance = new UiTextureCache();
        }
        return instance;
    }

    private String prefixedName(String name) {
        if (!prefixedNames.containsKey(name)) {
            // With the current PREFIX, "stone" becomes "ui-mat-stone".
            prefixedNames.put(name,PREFIX + name);
        }
        return prefixedNames.get(name);
    }

    private String packedName(String name) {
        if (!packedNames.containsKey(name)) {
            // With the current PREFIX and SUFFIX, "stone" becomes "ui-mat-stone-pack".
            packedNames.put(name, PREFIX + name + SUFFIX);
        }
        return packedNames.get(name);
    }

    public static TextureRegion findRegion(String texture) {
        return findRegion(texture,false);
    }

    public static TextureRegion findRegion(String texture,boolean fromPack) {
        TextureRegion r;
        GameResources pm = MessageDispatcher.getGame().projectManager;

        // Hack to support pack fallback
        if(fromPack==true) {
            // The packed name is tried first. A null result or a thrown Error (not an Exception)
            // falls back to the plain prefixed name, whose result is returned even if it is null.
            try {
                if ((r = pm.getTextureRegion(getInstance().packedName(texture))) == null) {
                    r = pm.getTextureRegion(getInstance().prefixedName(texture));
                }
            }catch (Error e) {
                r = pm.getTextureRegion(getInstance().prefixedName(texture));
            }
        } else {
            r = pm.getTextureRegion(getInstance().prefixedName(texture));
        }

        return  r;

    }

    public static void clearCache() {
        // Clears only when an instance exists; the next lookup builds a new singleton.
        if(instance != null && instance.packedNames != null) {
            instance.packedNames.clear();
            instance.prefixedNames.clear();
            instance=null;
        }
    }
}
