/*
 * Configures the zap on the electric-zap save entry: an orange bolt lasting 0.2 s, with seven
 * segments, spread 20 and width 10. These are all set before ZapSpell's init runs.
 */
package com.gartevik.demolisher.logic.spell;

import com.gartevik.demolisher.lightning.LightningBolt;
import com.gartevik.demolisher.core.MessageDispatcher;

public class ElectricZapSpell extends ZapSpell {
    @Override
    public void init() {
        data = MessageDispatcher.getGame().saveData.spells.get("electric-zap");
        titleKey = "$SPELL_REQUIRE_DESC_ELECTRIC_ZAP";
        lifetime = 0.2f;
        segments = 7;
        spread = 20;
        width = 10f;
        color2 = LightningBolt.BoltColor.ORANGE;
        super.init();
    }
}
