/*
 * Gold cannon effect spell with a fixed 10 s range that pays out cash instead of dealing damage.
 * On start it calls world.create for an active ice or fire cannon. While running it awards 1 gold
 * each second, showing it at the world's y position. On activation it sets the world's speed scale
 * to 0, and stop restores it to 1.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector3;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.ColorSpaceConverter;

public class GoldCannonSpell extends EffectSpell {
    private EffectTarget visual;
    private float tickTimer;

    @Override
    public void init() {
        visual = new EffectTarget();
        // Visual target colour is the Lab value of RGB (1, 0.4, 0).
        visual.position = ColorSpaceConverter.rgbToLab(new Vector3(1, 0.4f, 0));
        visual.damage = 0.8f;
        visual.minDamage = 0.03f;
        visual.maxDamage = 2.2f;
        super.init();
        data = MessageDispatcher.getGame().saveData.spells.get("gold-cannon");
        // The config's minDmgPercent and maxDmgPercent are stored in posX and posY.
        posX = Float.parseFloat(data.getConfig().getChildByNameRecursive("minDmgPercent").getText());
        posY = Float.parseFloat(data.getConfig().getChildByNameRecursive("maxDmgPercent").getText());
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
        final float dt = com.badlogic.gdx.Gdx.graphics.getDeltaTime();
        if (running) {
            tickTimer += dt;
            // Resets to 0 rather than subtracting, so about one gold per second and never more
            // than one per frame.
            if (tickTimer >= 1F) {
                tickTimer = 0;
                awardGold();
            }
        }
        return super.advance();
    }

    private void awardGold() {
        MessageDispatcher.getGame().getGameLogic().dropGold();
        // Shows and adds a fixed amount of 1.
        MessageDispatcher.getGame().hudLayer.showGoldGained((int) 1f,  world.getPosition().y);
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
        MessageDispatcher.getGame().cameraController.spawnEffect("gold-effect", x, y, 2.4f);
    }

    @Override
    protected Entity playIdleEffect(float x, float y) {
        return MessageDispatcher.getGame().cameraController.spawnEffect("gold-idle", x, y, 3.7f);
    }

    @Override
    protected void onActivate() {
        // Runs once, after the 0.5 s warm-up, unless the world reported the spell unlocked at
        // start.
        world.setSpeedScale(0);
    }

    @Override
    public void stop() {
        // Restores the speed scale on every stop, even when onActivate never ran.
        world.setSpeedScale(1);
        super.stop();
    }
}
