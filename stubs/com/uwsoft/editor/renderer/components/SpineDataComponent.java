// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;

public class SpineDataComponent implements Component {
    public String animationName = "";
    public String currentAnimationName = "";
}
