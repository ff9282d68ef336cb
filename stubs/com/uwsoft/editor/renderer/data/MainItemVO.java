// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

/**
 * What every scene item has: its name, place, look and layer, as read from the JSON of the scene.
 */
public class MainItemVO {
    public String itemIdentifier = "";
    public String[] tags = new String[0];
    public float x;
    public float y;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float originX;
    public float originY;
    public float rotation;
    public int zIndex = 0;
    public String layerName = "Default";
    public float[] tint = {1, 1, 1, 1};
    public String shaderName = "";
}
