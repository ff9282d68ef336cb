/*
 * Spell with no visual whose duration can be scaled by a factor, e.g. 0.5 halves it.
 */
package com.gartevik.demolisher.logic.spell;

public class DurationSpell extends Spell {
    @Override
    public EffectTarget createVisual() {
        return null;
    }

    public void scaleDuration(float value) {
        duration *= value;
    }
}
