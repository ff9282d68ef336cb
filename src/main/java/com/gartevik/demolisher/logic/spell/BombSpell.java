/*
 * Turns a stock of a configured material into a short bomb barrage. On start it checks the
 * material count against requiredCount and either spends the material or shows the localized
 * requirement text. It drops one bomb at once and lets a libGDX Timer drop the rest. Each bomb is
 * an entity animated by an action sequence: fall, damage and effects on landing, fade, removal,
 * then a delayed counter update. Damage per bomb is a share of dps, so the whole barrage deals the
 * full dps multiple.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Timer;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class BombSpell extends DpsSpell {
    /**
     * Its initializer runs after Spell's constructor has called init, so init must not read it; it
     * is first read in start and in the damage split.
     */
    private int bombCount = 4;
    private String materialName;
    private int requiredCount;
    private Color color;
    private String requireText;

    private static int activeCount = 0;
    private Timer timer;
    private int hitCount = 0;

    @Override
    public void init() {
        // data must be assigned before super.init, because DpsSpell.init reads dps from this
        // config.
        data = MessageDispatcher.getGame().saveData.spells.get("bomb");
        super.init();
        // The material child's count attribute defaults to "1" when absent, so one unit is spent.
        requiredCount = Integer.parseInt(data.getConfig().getChildByNameRecursive("material").getAttribute("count", "1"));
        materialName = data.getConfig().getChildByNameRecursive("material").getText();
        // A copy of ORANGE is taken so that lowering alpha to 0.4 leaves the shared constant
        // untouched.
        color = new Color(Color.ORANGE);
        color.a = 0.4f;
        requireText = "$SPELL_REQUIRE_DESC_BOMB";
        timer = new Timer();
    }

    @Override
    public void start() {
        super.start();
        if (MessageDispatcher.getGame().gameData.getMaterialAmount(materialName) >= requiredCount) {
            MessageDispatcher.getGame().gameData.removeMaterial(materialName, requiredCount);
            // hitCount restarts on each cast so the first bomb of every barrage gets the shake and
            // the effect pattern starts fresh.
            hitCount = 0;
            dropBomb();

            // libGDX runs a task repeatCount + 1 times; with bombCount 4 that is 3 timed drops at
            // 0.5, 1.0 and 1.5 s plus the immediate one, 4 in all.
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    dropBomb();
                }
            }, 0.5f, 0.5f, bombCount - 2);
            timer.start();
        } else {
            showMessage(MessageDispatcher.localize(requireText), color, 1.25f);
        }
    }

    /**
     * Deals one bomb's share of damage: the level's secondary cost times dps / bombCount; e.g. dps
     * 80 over 4 bombs gives 20x per bomb and 80x for the barrage.
     */
    private void showRequirement(float x, float y) {
        BigNumber cost = UpgradeCostCalculator.getSecondaryCost(MessageDispatcher.getGame().gameData.getCurrentLevel()).obtain();
        cost.multiplyScalar(dps / bombCount);

        MessageDispatcher.getGame().getGameLogic().damageRowAt(cost,
                posX, posY, x,
                MessageDispatcher.getGame().stage.getHeight() / 2f);
        // Returns the number obtained above once the damage call is done with it.
        cost.free();
    }

    private void dropBomb() {
        final float baseY = MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY();
        // Landing x is random across 70..390; the bomb spawns 500 units above its landing y and
        // falls there in 0.7 s with a pow5In ease.
        final float x = com.badlogic.gdx.math.MathUtils.random(70f, 390f);
        final float y = baseY + 130f;
        MessageDispatcher.getGame().lifecycle.playSound("bomb_whistle", 0.2f, false);
        final Entity bomb = MessageDispatcher.getGame().cameraController.spawnSprite("game-spell-bomb", x, 500 + y, 0.7f + 0.02f + 1.5f);
        Actions.addAction(bomb, Actions.sequence(
                Actions.moveTo(x, y, 0.7f, com.badlogic.gdx.math.Interpolation.pow5In),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showRequirement(x, y);
                        // hitCount is shared by all bombs of a barrage, so the explosion plays on
                        // the 1st and 3rd landings and the shake only on the 1st.
                        if (hitCount % 2 == 0) {
                            MessageDispatcher.getGame().cameraController.spawnEffect("explosion-pe", x, y, 2f);
                        }
                        if (hitCount == 0) {
                            MessageDispatcher.getGame().cameraController.shake(hitCount + 1.5f, 3f);
                        }
                        MessageDispatcher.getGame().lifecycle.playSound("bomb_hit", 0.2f, false);
                        hitCount++;
                    }
                }),
                Actions.fadeOut(0.02f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Snaps the transform to the landing y before the entity is removed from
                        // the scene.
                        bomb.getComponent(TransformComponent.class).y = y;
                        MessageDispatcher.getGame().sceneLoader.removeEntity(bomb);
                    }
                }),
                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        activeCount--;
                        // Clamp keeps the counter at zero or above.
                        if (activeCount < 0) {
                            activeCount = 0;
                        }
                    }
                })
        ));
    }
}
