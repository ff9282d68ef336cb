/*
 * Switches a composite actor between its "on" and "off" layers, showing exactly one of them and
 * remembering which.
 */
package com.gartevik.demolisher.actorscripts;

import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ToggleLayerScript implements IActorScript {

    private CompositeActor actor;
    private boolean on;

    public ToggleLayerScript() {

    }

    @Override
    public void init(CompositeActor actor) {
        this.actor = actor;
    }

    /**
     * init must have run first; until setOn is called the layers keep their initial visibility and
     * isOn reads false.
     */
    public void setOn(boolean on) {
        this.actor.setLayerVisibility("on", on);
        this.actor.setLayerVisibility("off", !on);
        this.on = on;
    }

    public void toggle() {
        on = !on;
        setOn(on);
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public void act(float delta) {

    }


    @Override
    public void dispose() {

    }
}
