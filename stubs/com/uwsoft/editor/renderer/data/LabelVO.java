// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

/**
 * A text item: its font (style) at a size, its alignment (com.badlogic.gdx.utils.Align) and box.
 */
public class LabelVO extends MainItemVO {
    public String text = "";
    public String style = "";
    public int size;
    public int align;
    public float width;
    public float height;
    public boolean wrap;
}
