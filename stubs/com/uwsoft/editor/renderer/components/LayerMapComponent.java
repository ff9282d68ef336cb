// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;
import com.uwsoft.editor.renderer.data.LayerItemVO;

import java.util.ArrayList;

/**
 * The layers of a composite entity, in drawing order.
 */
public class LayerMapComponent implements Component {
    public ArrayList<LayerItemVO> layers = new ArrayList<LayerItemVO>();

    public LayerItemVO getLayer(String name) {
        for (LayerItemVO layer : layers) {
            if (layer.layerName.equals(name)) return layer;
        }
        return null;
    }

    public int getIndex(String name) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).layerName.equals(name)) return i;
        }
        return -1;
    }

    /**
     * A layer the composite does not name is shown.
     */
    public boolean isVisible(String name) {
        LayerItemVO layer = getLayer(name);
        return layer == null || layer.isVisible;
    }
}
