/*
 * Base for tween actions whose data carries an element name.
 */
package com.gartevik.demolisher.effects.actions;

import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public abstract class NamedTweenAction<T extends NamedTweenData> extends TemporalAction<T> {

}
