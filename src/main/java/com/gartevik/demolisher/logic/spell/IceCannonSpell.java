/*
 * Ice cannon effect spell whose length comes from the config's duration attribute. On start it
 * calls world.create for an active fire or gold cannon, scales the world's rate by hitMod and
 * plays a sound. After the warm-up it sets the speed scale to 0. stop restores the speed scale to
 * 1 and divides the rate by hitMod, undoing start.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector3;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.ColorSpaceConverter;

public class IceCannonSpell extends EffectSpell {
    private EffectTarget visual;
    private float hitMod;

    @Override
    public void init() {
        visual = new EffectTarget();
        // Visual target colour is the Lab value of RGB (0, 0.4, 1).
        visual.position = ColorSpaceConverter.rgbToLab(new Vector3(0, 0.4f, 1));
        visual.damage = 0.4f;
        visual.minDamage = 0.05f;
        visual.maxDamage = 2.42f;
        super.init();
        data = MessageDispatcher.getGame().saveData.spells.get("ice-cannon");
        // Overwrites the duration that EffectSpell.init took from getRange, which was still
        // Spell's default 1 at that point.
        duration = data.getConfig().getIntAttribute("duration");

        posX = Float.parseFloat(data.getConfig().getChildByNameRecursive("minDmgPercent").getText());
        posY = Float.parseFloat(data.getConfig().getChildByNameRecursive("maxDmgPercent").getText());
        hitMod = Float.parseFloat(data.getConfig().getChildByNameRecursive("hitMod").getText());
    }

    @Override
    public void start() {
        if (world.hasActiveSpell("fire-cannon")) {
            world.create("fire-cannon");
        }
        if (world.hasActiveSpell("gold-cannon")) {
            world.create("gold-cannon");
        }
        // Paired with divideRate in stop; each start must be matched by a stop, or the rate stays
        // scaled.
        world.multiplyRate(hitMod);
        MessageDispatcher.getGame().lifecycle.playSound("ice_shower", MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY());
        super.start();
    }

    @Override
    protected float getRange() {
        // Reads the configured duration once init has loaded it.
        return duration;
    }

    @Override
    protected EffectTarget getVisual() {
        return world.isUnlocked(this) ? null : visual;
    }

    @Override
    protected void playHitEffect(float x, float y) {
        MessageDispatcher.getGame().cameraController.spawnEffect("freeze-effect", x, y, 2.4f);
    }

    @Override
    protected Entity playIdleEffect(float x, float y) {
        return MessageDispatcher.getGame().cameraController.spawnEffect("freeze-idle", x, y, 3.4f);
    }

    @Override
    protected void onActivate() {
        world.setSpeedScale(0);
    }

    @Override
    public void stop() {
        world.setSpeedScale(1);
        world.divideRate(hitMod);
        super.stop();
    }
}
