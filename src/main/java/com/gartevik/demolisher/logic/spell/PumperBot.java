/*
 * Runs a timed, persistent spell that drops one robot unit into a slot taken from world.slots and
 * lets it pound the current row. Each unit slides in through an action sequence, plays landing and
 * then working animations, and accumulates dps times delta between "smash" animation events. On
 * each smash it scales the level's secondary cost by that amount, damages the row at the unit's
 * camera-transformed position and resets the accumulator. The outer spell drives its units:
 * advance updates them, draw renders their skeletons and stop disposes them and releases the slot.
 * It also reports the first unit's position and a fixed height, so RepairBot can find it and push
 * back its expiry through delayExpiry.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.logic.boss.AbilityBase;
import com.gartevik.demolisher.logic.boss.SpellSlots;
import com.gartevik.demolisher.logic.MineLogic.BlockType;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.util.bignumber.BigNumber;

public class PumperBot extends DurationSpell implements Locatable {
    private SkeletonMeshRenderer renderer;
    private int count;
    private float dps;
    private SpellSlots.Slot2 slot;
    /**
     * Uniform skeleton scale before the pixelToWorld conversion; facing flips its x sign.
     */
    private float scale = 1f;
    /**
     * Reused by getPosition, so callers receive the same vector each call and must copy it to keep
     * a value.
     */
    private Vector2 position = new Vector2();

    // pushes the expiry back by the given time
    @Override
    public void delayExpiry(float delta){
        // With duration 30 and elapsed 20, a delta of 0.016 leaves elapsed 19.984; RepairBot calls
        // this every frame it targets this spell.
        elapsed -= delta;

    }

    /**
     * Reads the outer spell's dps, scale, posX, posY, world and slot, so it is meant to be used
     * inside a started PumperBot.
     */
    public class PumperUnit {

        private float facing = 1f;
        private Vector2 spawnPoint = new Vector2();
        /**
         * Grows by dps * delta each update and is spent and zeroed on each smash.
         */
        private float damageAccumulated = 0;
        /**
         * Carries a particle-emitter component whose emitter is the motion BlockData, so render
         * reads the unit's position from motion.
         */
        private Entity moveEntity;
        private BlockData motion;
        private ParticleEmitterComponent component;
        private final Entity fxEntity;

        private Skeleton skeleton;
        private AnimationState animState;

        private long loopSoundId;

        public PumperUnit(float delay) {

            moveEntity = MessageDispatcher.getGame().sceneLoader.createEntity();
            motion = new BlockData();
            component = MessageDispatcher.getGame().sceneLoader.createComponent(ParticleEmitterComponent.class);
            component.emitter = motion;
            moveEntity.add(component);
            MessageDispatcher.getGame().sceneLoader.addEntity(moveEntity);

            fxEntity = MessageDispatcher.getGame().sceneLoader.createEntity();
            MessageDispatcher.getGame().sceneLoader.addEntity(fxEntity);

            // Pooled "chan" skeleton and animation state, returned to their pools in dispose.
            skeleton = (Skeleton) MessageDispatcher.getGame().renderCache.getSkeletonPool("chan").obtain();
            animState = (AnimationState) MessageDispatcher.getGame().renderCache.getAnimationStatePool("chan").obtain();

            // A random facing of 1 or -1 mirrors the skeleton horizontally through the root bone's
            // x scale.
            facing = MathUtils.randomBoolean(0.5f) ? 1f : -1f;
            moveIn(delay);
        }

        private void startLoopSound(){
            loopSoundId = MessageDispatcher.getGame().lifecycle.playSound("pumper_bot_working",skeleton.getY(), 0f, true);
        }

        private void stopLoopSound(){
            MessageDispatcher.getGame().lifecycle.stopSound("pumper_bot_working", loopSoundId);
        }

        private void moveIn(float delay){
            motion.y = 700f;
            // The acquired slot is stored on the outer spell, which releases it in stop; its
            // offset fixes the unit's x.
            slot = world.slots.acquireSlot();
            motion.x = slot.getOffset();
            // After delay: a 0.3 s tint effect toward y 120 above the logic's y offset, then the
            // landing animation and sound with an optional ready notice, a 0.5 s wait, and finally
            // the working animation, a hostile-row check and the looping sound.
            Actions.addAction(moveEntity, Actions.sequence(Actions.delay(delay), ActionFactory.createTintEffect(motion.x, 120f+ MessageDispatcher.getGame().getGameLogic().getCurrentLogic().getYOffset(), 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    animState.setAnimation(0, "landing", false);
                    MessageDispatcher.getGame().lifecycle.playSound("pumper_bot_land",MessageDispatcher.getGame().cameraController.getY(), 0.2f);
                    if(shouldNotify()) {
                        notifyReady();
                    }
                }
            }), Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    animState.setAnimation(0, "working", false);
                    expireOnHostile(world.getActionString());
                    startLoopSound();
                }
            })));
            // Each "smash" event in the animation triggers one damage pulse, then 0.5 s later
            // restarts the working animation and the loop sound, so only the newest sound id is
            // kept.
            animState.addListener(new AnimationState.AnimationStateAdapter(){
                @Override
                public void event(AnimationState.TrackEntry entry, Event event) {
                    super.event(entry, event);
                    if(event.getData().getName().equals("smash")){
                        smash();
                        Actions.addAction(moveEntity, Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                animState.setAnimation(0, "working", false);
                                stopLoopSound();
                                startLoopSound();
                            }
                        })));
                    }
                }
            });

        }

        /**
         * Example: dps 40 and delta 0.025 add 1 to damageAccumulated.
         */
        public void update(float delta) {
            animState.update(delta);
            animState.apply(skeleton);
            damageAccumulated += dps * delta;
        }

        public void render(SkeletonMeshRenderer renderer, PolygonSpriteBatch batch, float x, float y) {
            // Skips drawing once the component or its emitter is gone.
            if (component == null || component.emitter == null) return;

            // Dividing by pixelToWorld converts the pixel-sized skeleton to world units; e.g.
            // scale 1 with pixelToWorld 2 gives 0.5.
            skeleton.findBone("root").setScale(facing * scale / MessageDispatcher.getGame().sceneLoader.getResourceManager().getProjectVO().pixelToWorld, scale/ MessageDispatcher.getGame().sceneLoader.getResourceManager().getProjectVO().pixelToWorld);
            skeleton.setPosition(component.emitter.x + x, component.emitter.y + y);
            skeleton.updateWorldTransform();
            skeleton.getRootBone().setRotation(motion.rotation);
            renderer.draw(batch, skeleton);
        }

        /**
         * Returns the pooled objects and removes pending actions from each entity before removing
         * that entity.
         */
        public void dispose(){
            MessageDispatcher.getGame().cameraController.spawnEffect("death-effect", skeleton.getX(), skeleton.getY(), 4f);
            stopLoopSound();
            MessageDispatcher.getGame().lifecycle.playSound("pumper_bot_break", skeleton.getY(), 0.2f);
            MessageDispatcher.getGame().renderCache.getSkeletonPool("chan").free(skeleton);
            MessageDispatcher.getGame().renderCache.getAnimationStatePool("chan").free(animState);
            Actions.removeActions(moveEntity);
            MessageDispatcher.getGame().sceneLoader.removeEntity(moveEntity);
            Actions.removeActions(fxEntity);
            MessageDispatcher.getGame().sceneLoader.removeEntity(fxEntity);
        }

        private void smash(){
            // Hit point is 50 units above the skeleton, mapped through the camera transform; the
            // returned vector replaces spawnPoint.
            spawnPoint.set(skeleton.getX(), skeleton.getY() + 50f);
            spawnPoint = GameContext.applyCameraTransform(spawnPoint);


            // Damage is the current level's secondary cost times the accumulated amount, e.g. 12.5
            // accumulated deals 12.5 times that cost; the pooled BigNumber is freed after use.
            BigNumber cost = UpgradeCostCalculator.getSecondaryCost(MessageDispatcher.getGame().gameData.getCurrentLevel()).obtain();
            cost.multiplyScalar(damageAccumulated);
            MessageDispatcher.getGame().getGameLogic().damageRowAt(cost, posX, posY, spawnPoint.x, spawnPoint.y);
            cost.free();
            // Reset so the next smash only deals what has built up since this one.
            damageAccumulated = 0f;
            world.onActivate();
            playBlockHit();
        }

        private void playBlockHit(){
            MessageDispatcher.getGame().cameraController.spawnEffect("block-hit", skeleton.getX(), skeleton.getY() - 30f, 2f);
        }

    }

    private Array<PumperUnit> units = new Array<PumperUnit>();

    @Override
    public Vector2 getPosition() {
        // Reads the first unit, so Array.get throws when there are no units, before start or after
        // stop.
        position.set(units.get(0).skeleton.getX(), units.get(0).skeleton.getY());
        return position;
    }

    @Override
    public float getHeight() {
        // Fixed height that RepairBot adds to this position to place itself above the spell.
        return 120f;
    }

    /**
     * Sets the remaining life to one second on a corrupted or boss row: with duration 30, elapsed
     * becomes 29, even if it was already past 29.
     */
    private void expireOnHostile(int row) {
        BlockType type = MessageDispatcher.getGame().getGameLogic().getBlockType(row);
        if (type == BlockType.CORRUPTED || type == BlockType.BOSS) {
            elapsed = duration - 1;
        }
    }

    @Override
    public void init() {
        super.init();

        // Sets the spell used, disabled and persistent; missing or unparsable config values throw
        // here.
        used = true;

        data = MessageDispatcher.getGame().saveData.spells.get("pumper-bot");
        duration = Float.parseFloat(data.getConfig().getChildByName("expiration").getText());
        dps = Float.parseFloat(data.getConfig().getChildByName("dps").getText());

        // A single unit; the spawn loop in start staggers further units by 0.05 s each.
        count = 1;

        enabled = false;
        persistent = true;
        posX = Float.parseFloat(data.getConfig().getChildByName("minDmgPercent").getText());
        posY = Float.parseFloat(data.getConfig().getChildByName("maxDmgPercent").getText());
    }

    @Override
    public void start() {
        super.start();

        PumperUnit unit;
        for (int i = 0; i < count; i++) {
            // The first unit waits 0.1 s before its move-in sequence starts.
            unit = new PumperUnit(0.1f + i * 0.05f);
            units.add(unit);
        }

        // draw needs this renderer, so start must run before draw.
        renderer = MessageDispatcher.getGame().renderCache.getMeshRenderer();
    }

    @Override
    public void onCast(AbilityBase effect) {
        super.onCast(effect);
        // Each cast rechecks its row, so a later cast onto a hostile row also shortens this spell.
        expireOnHostile(effect.getActionString());
    }

    @Override
    public float advance() {
        // Units advance by the delta returned from the base spell.
        float delta = super.advance();

        for (PumperUnit unit : units) {
            unit.update(delta);
        }

        return delta;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        super.draw(batch, x, y);
        for (PumperUnit unit : units) {
            // flashTime is added to y, shifting every unit vertically by that amount.
            unit.render(renderer, batch, x, flashTime + y);
        }
    }

    @Override
    public void stop() {
        // Units are disposed and cleared before the slot is released, so getPosition must not be
        // called after stop.
        super.stop();
        for (PumperUnit unit : units) {
            unit.dispose();
        }
        units.clear();
        world.slots.release(slot);
    }

    @Override
    public EffectTarget createVisual() {
        return super.createVisual();
    }


}
