/*
 * Adds to the editor runtime's ShaderComponent an enabled flag, on by default, and float uniform
 * values keyed by name.
 */
package com.gartevik.demolisher.components;

import com.uwsoft.editor.renderer.components.ShaderComponent;

import java.util.HashMap;

public class ShaderParamsComponent extends ShaderComponent {
    public boolean enabled = true;

    public HashMap<String, Float> floatUniforms = new HashMap<>();
}
