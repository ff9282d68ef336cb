/*
 * Configures the laser on the green-laser save entry: a green bolt lasting 0.3 s, with seven
 * segments, spread 50 and width 10. These are all set before ZapSpell's init runs.
 */
package com.gartevik.demolisher.logic.spell;

import com.gartevik.demolisher.lightning.LightningBolt;
import com.gartevik.demolisher.core.MessageDispatcher;

public class GreenLaserSpell extends ZapSpell {
    @Override
    public void init() {
        data = MessageDispatcher.getGame().saveData.spells.get("green-laser");
        titleKey = "$SPELL_REQUIRE_DESC_GREEN_LASER";
        lifetime = 0.3f;
        segments = 7;
        spread = 50;
        width = 10f;
        color2 = LightningBolt.BoltColor.GREEN;
        super.init();
    }
}
