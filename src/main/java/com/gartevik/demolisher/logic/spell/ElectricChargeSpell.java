/*
 * Lightning spell that damages the current row over its configured expiration time. start spawns
 * three blue bolts over the block, 100 units apart, and plays a discharge sound. advance fires a
 * damage tick when more than 0.2 s has built up. The damage scales with dps and the level's
 * secondary cost, and is doubled in game mode 2. onCast moves the bolts to follow the current
 * block and clears persistent after chargesLeft casts.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.components.ActorComponent;
import com.gartevik.demolisher.lightning.LightningBolt;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.logic.boss.AbilityBase;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.bignumber.BigNumber;

public class ElectricChargeSpell extends DpsSpell {
    private Entity leftBeam;
    private Entity centerBeam;
    private Entity rightBeam;
    private float shootTimer = 0;
    protected int chargesLeft = 10;

    @Override
    public void init() {
        // Assigned before super.init because DpsSpell.init parses dps from this config.
        data = MessageDispatcher.getGame().saveData.spells.get("electric-charge-fall");
        super.init();
        // The expiration child overrides Spell's default duration and is also passed as each
        // bolt's lifetime in start.
        duration = Float.parseFloat(data.getConfig().getChildByNameRecursive("expiration").getText());
        persistent = true;
    }

    @Override
    public void start() {
        super.start();

        float bottomHeight = MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY();

        final float centerX = MessageDispatcher.getGame().gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f;

        final float startY = bottomHeight + 120;
        // Each bolt runs 510 units down from startY + 520 to startY + 10; the centre one ends 20
        // lower, at startY - 10.
        leftBeam = MessageDispatcher.getGame().cameraController.spawnLightning(new Vector2(centerX - 100, startY + 520), new Vector2(centerX - 100, startY + 10), duration, 5, 25, 40, LightningBolt.BoltColor.BLUE);
        centerBeam = MessageDispatcher.getGame().cameraController.spawnLightning(new Vector2(centerX, startY + 520), new Vector2(centerX, startY - 10), duration, 5, 25, 40, LightningBolt.BoltColor.BLUE);
        rightBeam = MessageDispatcher.getGame().cameraController.spawnLightning(new Vector2(centerX + 100, startY + 520), new Vector2(centerX + 100, startY + 10), duration, 5, 25, 40, LightningBolt.BoltColor.BLUE);
        shootTimer = 0;

        MessageDispatcher.getGame().lifecycle.playSound("electric_discharge", MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY(), 0.1F);
    }

    @Override
    public float advance() {
        final float dt = super.advance();

        float multiplier = 1f;
        // Game mode 2 doubles every tick's damage.
        if (MessageDispatcher.getGame().gameData.getGameMode() == 2) {
            multiplier = 2f;
        }

        shootTimer += dt;
        // Ticks fire after more than 0.2 s and the timer resets to 0, so leftover time is dropped.
        // With the 0.2 factor that is about dps per second: dps 50 in mode 2 gives a scalar of 20
        // per tick, about 100 per second.
        if (shootTimer > 0.2F) {
            BigNumber amount = UpgradeCostCalculator.getSecondaryCost(MessageDispatcher.getGame().gameData.getCurrentLevel()).obtain()
                    .multiplyScalar(multiplier * dps * 0.2F);
            // The target x is the stage centre plus a random offset of up to 200 either way, so
            // hits spread across the row.
            MessageDispatcher.getGame().getGameLogic().damageRowAtQuietly(amount,
                    posX, posY,
                    MessageDispatcher.getGame().stage.getWidth() / 2f + com.badlogic.gdx.math.MathUtils.random(-200f, 200f),
                    MessageDispatcher.getGame().stage.getHeight() / 2f);
            // Frees the number obtained for this tick once the damage call has used it.
            amount.free();
            shootTimer = 0;
        }
        return dt;
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void onCast(AbilityBase world) {
        super.onCast(world);
        final float bottomHeight = MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY();

        final float centerX = MessageDispatcher.getGame().gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f;

        final float startY = bottomHeight + 120;
        // Bolts are moved only if start created them, keeping them aligned with the current block.
        if (leftBeam != null) {
            leftBeam.getComponent(ActorComponent.class).actor.setEndpoints(new Vector2(centerX - 100, startY + 520), new Vector2(centerX - 100, startY + 10));
        }
        if (centerBeam != null) {
            centerBeam.getComponent(ActorComponent.class).actor.setEndpoints(new Vector2(centerX, startY + 520), new Vector2(centerX, startY - 10));
        }
        if (rightBeam != null) {
            rightBeam.getComponent(ActorComponent.class).actor.setEndpoints(new Vector2(centerX + 100, startY + 520), new Vector2(centerX + 100, startY + 10));
        }
        // After ten casts the spell stops being persistent.
        chargesLeft--;
        if (chargesLeft <= 0) {
            persistent = false;
        }
    }

    @Override
    public EffectTarget createVisual() {
        return null;
    }
}
