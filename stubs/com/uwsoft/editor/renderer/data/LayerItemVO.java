// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

public class LayerItemVO {
    public String layerName = "";
    public boolean isVisible = true;

    public LayerItemVO() {
    }

    public LayerItemVO(String layerName) {
        this.layerName = layerName;
    }
}
