package com.gartevik.demolisher.assets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

// Texture atlas that looks regions up by name through a hash map
public class NamedRegionAtlas extends TextureAtlas {
    /**
     * Filled once in the constructor, so regions added later are not in the map.
     */
    HashMap<String, AtlasRegion> regionMap;


    public NamedRegionAtlas(TextureAtlasData data) {
        super(data);
        buildRegionMap();
    }

    private void buildRegionMap()
    {
        Array<AtlasRegion> regions = getRegions();
        regionMap = new HashMap<String, AtlasRegion>(regions.size);

        for(int i=0, n = regions.size; i < n; i++)
        {
            // When two regions share a name, the earlier one in getRegions order is kept.
            if (!regionMap.containsKey(regions.get(i).name))
                regionMap.put(regions.get(i).name, regions.get(i));
        }

    }

    @Override
    public AtlasRegion findRegion(String name) {
        // Returns null for unknown names.
        return regionMap.get(name);
    }
}
