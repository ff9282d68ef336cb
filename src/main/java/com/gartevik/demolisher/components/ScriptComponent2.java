/*
 * Attaches a GridMesh to an entity through its field named script.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.gartevik.demolisher.lightning.GridMesh;

public class ScriptComponent2 implements Component {
	public GridMesh script;
}
