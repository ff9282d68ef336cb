// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The project file: its scenes, library items, resolutions and how many pixels make one world unit.
 */
public class ProjectInfoVO {
    public int pixelToWorld = 1;
    public ResolutionEntryVO originalResolution = new ResolutionEntryVO();
    public Array<ResolutionEntryVO> resolutions = new Array<ResolutionEntryVO>();
    public ArrayList<SceneVO> scenes = new ArrayList<SceneVO>();
    public HashMap<String, CompositeItemVO> libraryItems = new HashMap<String, CompositeItemVO>();

    /**
     * The resolution of that name ("orig" is the original one), or null when the project has none.
     */
    public ResolutionEntryVO getResolution(String name) {
        if (originalResolution != null && originalResolution.name.equals(name)) return originalResolution;
        for (ResolutionEntryVO resolution : resolutions) {
            if (resolution.name.equals(name)) return resolution;
        }
        return null;
    }
}
