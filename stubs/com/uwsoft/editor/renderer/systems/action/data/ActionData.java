// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.data;

/**
 * The state of one action; logicClassName names the ActionLogic class (registered with
 * Actions.registerActionClass) that runs it.
 */
public class ActionData {
    public String logicClassName;
}
