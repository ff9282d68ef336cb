// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

public class SimpleImageVO extends MainItemVO {
    public String imageName = "";
}
