// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.utils.Array;
import com.uwsoft.editor.renderer.scripts.IScript;

public class ScriptComponent implements Component {
    public Array<IScript> scripts = new Array<IScript>();

    public void addScript(IScript script) {
        scripts.add(script);
    }
}
