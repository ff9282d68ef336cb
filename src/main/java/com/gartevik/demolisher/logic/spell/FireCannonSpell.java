/*
 * Fire cannon effect spell with a fixed 10 s range. On start it calls world.create for an active
 * ice or gold cannon and plays a sound. It then hits the row once for the full dps and runs the
 * shared EffectSpell start. While running it deals a quiet tick of tickDamage each second, on top
 * of the base warm-up and fade in advance.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector3;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.ColorSpaceConverter;

public class FireCannonSpell extends EffectSpell {
    private EffectTarget visual;
    private float dps;
    private float tickDamage;

    private float tickTimer;

    @Override
    public void init() {
        visual = new EffectTarget();
        // Visual target colour is the Lab value of RGB (1, 0.4, 0).
        visual.position = ColorSpaceConverter.rgbToLab(new Vector3(1, 0.4f, 0));
        visual.damage = 0.8f;
        visual.minDamage = -0.1f;
        visual.maxDamage = 2.4f;
        // Runs EffectSpell.init, which sets duration to getRange(), here 10, and marks the spell
        // persistent.
        super.init();
        data = MessageDispatcher.getGame().saveData.spells.get("fire-cannon");
        // posX and posY carry the config's minDmgPercent and maxDmgPercent and are passed into
        // hitRow.
        posX = Float.parseFloat(data.getConfig().getChildByNameRecursive("minDmgPercent").getText());
        posY = Float.parseFloat(data.getConfig().getChildByNameRecursive("maxDmgPercent").getText());
        dps = Float.parseFloat(data.getConfig().getChildByNameRecursive("dps").getText());
        // Per-tick damage is dps / 10 / 2; e.g. dps 40 gives 2 per tick, about 20 over the ten
        // ticks, half the opening hit.
        tickDamage = dps / getRange() / 2f;
    }

    @Override
    public void start() {
        if (world.hasActiveSpell("ice-cannon")) {
            world.create("ice-cannon");
        }
        if (world.hasActiveSpell("gold-cannon")) {
            world.create("gold-cannon");
        }
        MessageDispatcher.getGame().lifecycle.playSound("fire_shower", MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY());
        // The opening hit uses the full dps and runs before super.start registers the spell.
        MessageDispatcher.getGame().getGameLogic().hitRow(0, dps,
                posX, posY,
                MessageDispatcher.getGame().stage.getWidth() / 2f,
                MessageDispatcher.getGame().stage.getHeight() / 2f);
        super.start();
    }

    @Override
    public float advance() {
        // Reads the same frame delta that super.advance reads again below.
        final float dt = com.badlogic.gdx.Gdx.graphics.getDeltaTime();
        if (running) {
            tickTimer += dt;
            // tickTimer resets to 0, not by 1 s, so at most one tick fires per frame and overshoot
            // is dropped.
            if (tickTimer >= 1F) {
                tickTimer = 0;
                MessageDispatcher.getGame().getGameLogic().hitRowQuietly(0, tickDamage,
                        100, 100,
                        MessageDispatcher.getGame().stage.getWidth() / 2f,
                        MessageDispatcher.getGame().stage.getHeight() / 2f);
            }
        }
        return super.advance();
    }

    @Override
    protected float getRange() {
        return 10;
    }

    @Override
    protected EffectTarget getVisual() {
        // No visual once the world reports this spell unlocked.
        return world.isUnlocked(this) ? null : visual;
    }

    @Override
    protected void playHitEffect(float x, float y) {
        MessageDispatcher.getGame().cameraController.spawnEffect("fire-effect", x, y, 2.4f);
    }

    @Override
    protected Entity playIdleEffect(float x, float y) {
        return MessageDispatcher.getGame().cameraController.spawnEffect("fire-idle", x, y, 3.2f);
    }

    @Override
    protected void onActivate() {

    }
}
