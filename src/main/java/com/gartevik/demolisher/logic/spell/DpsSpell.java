/*
 * Spell whose init, after the base init, reads a dps value from the config's dps child; it
 * supplies no visual.
 */
package com.gartevik.demolisher.logic.spell;

public class DpsSpell extends Spell {
    protected float dps;

    @Override
    public void init() {
        super.init();
        dps = Float.parseFloat(data.getConfig().getChildByNameRecursive("dps").getText());
    }

    @Override
    public EffectTarget createVisual() {
        return null;
    }
}
