// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;

public class DimensionsComponent implements Component {
    public float width;
    public float height;
}
