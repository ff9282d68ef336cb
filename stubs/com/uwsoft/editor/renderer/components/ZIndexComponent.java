// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;

/**
 * The item's layer and its place among its siblings: layerIndex orders the layers, zIndex the
 * items inside one layer.
 */
public class ZIndexComponent implements Component {
    public String layerName = "";
    public int layerIndex;
    private int zIndex;

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
