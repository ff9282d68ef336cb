// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;

/**
 * transform set: the composite draws its children under its own matrix (kept here while drawn).
 */
public class CompositeTransformComponent implements Component {
    public boolean transform;
    public final Affine2 worldTransform = new Affine2();
    public final Matrix4 computedTransform = new Matrix4();
    public final Matrix4 oldTransform = new Matrix4();
}
