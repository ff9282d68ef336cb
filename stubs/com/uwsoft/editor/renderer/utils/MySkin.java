// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The skin a resource retriever may hand out for scene2d widgets.
 */
public class MySkin extends Skin {
}
