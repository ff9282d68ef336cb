package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.audio.Music;

/**
 * Not poolable, so script keeps its value until replaced by hand.
 */
public class ScriptComponent2 implements Component {
	public Music script;
}
