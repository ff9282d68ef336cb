package com.gartevik.demolisher.logic.spell;

import com.badlogic.a.a.e_2;
import com.badlogic.gdx.math.o;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.ColorSpaceConverter;

/**
 * Over a fixed 10 s range it pauses world speed and awards one gold per second of running time.
 */
public class GoldCannonSpell extends EffectSpell {
    private EffectTarget visual;
    private float tickTimer;

    @Override
    public void init() {
        visual = new EffectTarget();
        visual.position = ColorSpaceConverter.rgbToLab(new o(1, 0.4f, 0));
        visual.damage = 0.8f;
        visual.minDamage = 0.03f;
        visual.maxDamage = 2.2f;
        super.init();
        data = MessageDispatcher.getGame().saveData.spells.get("gold-cannon");
        posX = Float.parseFloat(data.getConfig().d("minDmgPercent").c());
        posY = Float.parseFloat(data.getConfig().d("maxDmgPercent").c());
    }

    @Override
    public void start() {
        if (world.hasActiveSpell("ice-cannon")) {
            world.create("ice-cannon");
        }
        if (world.hasActiveSpell("fire-cannon")) {
            world.create("fire-cannon");
        }
        super.start();
    }

    @Override
    public float advance() {
        final float dt = com.badlogic.gdx.g_2.b.e();
        if (running) {
            tickTimer += dt;
            // The leftover time is dropped on reset, so a 10 s run awards at most 10 gold.
            if (tickTimer >= 1F) {
                tickTimer = 0;
                awardGold();
            }
        }
        // The base advance runs after the gold tick and handles elapsed time and stopping.
        return super.advance();
    }

    private void awardGold() {
        MessageDispatcher.getGame().getGameLogic().dropGold();
        // (int) 1f is 1, so one gold is shown and one is added per tick.
        MessageDispatcher.getGame().hudLayer.showGoldGained((int) 1f,  world.getPosition().e);
        MessageDispatcher.getGame().gameData.addCash((int) 1f);
    }

    @Override
    protected float getRange() {
        return 10;
    }

    @Override
    protected EffectTarget getVisual() {
        return world.isUnlocked(this) ? null : visual;
    }

    @Override
    protected void playHitEffect(float x, float y) {
        MessageDispatcher.getGame().cameraController.spawnParticleEffect("gold-effect", x, y, 2.4f);
    }

    @Override
    protected e_2 playIdleEffect(float x, float y) {
        return MessageDispatcher.getGame().cameraController.spawnParticleEffect("gold-idle", x, y, 3.7f);
    }

    @Override
    protected void onActivate() {
        // Speed stays at 0 once the spell activates, and stop() restores it to 1.
        world.setSpeedScale(0);
    }

    @Override
    public void stop() {
        world.setSpeedScale(1);
        super.stop();
    }
}
