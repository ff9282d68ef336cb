/*
 * Runs a persistent support spell whose single unit flies into a slot, lands, and then attaches
 * itself to another active spell that implements Locatable. Each update re-picks a random
 * Locatable target whenever the current one is no longer in the current logic's active spell list,
 * and pushes that target's expiry back by the frame delta. When no candidate exists the unit falls
 * back to a looping idle animation. Rendering drives the attachment: before welding the skeleton
 * follows its emitter, and once welding it steps toward a point above the target and snaps onto it
 * when close.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.logic.MineLogic.BlockType;
import com.gartevik.demolisher.logic.boss.AbilityBase;
import com.gartevik.demolisher.logic.boss.SpellSlots;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.util.Log2;

public class RepairBot extends Spell {
    private SkeletonMeshRenderer renderer;
    private int count;
    private float dps;
    private SpellSlots.Slot2 slot;
    /**
     * Drawn at 0.6 scale before the pixelToWorld conversion.
     */
    private float scale = 0.6f;

    /**
     * Returns null, so this spell supplies no effect target.
     */
    @Override
    public EffectTarget createVisual() {
        return null;
    }

    /**
     * Unlike PumperUnit it deals no damage; once welding it follows a Locatable spell and delays
     * that spell's expiry.
     */
    public class RepairUnit {
        private Locatable target;
        /**
         * findTarget sets this to true and nothing here sets it back, so render also checks target
         * itself.
         */
        private boolean hasTarget;
        private float facing = 1f;
        private Vector2 spawnPoint = new Vector2();
        /**
         * Set by the last step of moveIn; until then render follows the emitter instead of the
         * target.
         */
        private boolean welding = false;
        private Entity moveEntity;

        private BlockData motion;
        private ParticleEmitterComponent component;
        private final Entity fxEntity;
        private Skeleton skeleton;
        private AnimationState animState;

        public RepairUnit(float delay) {

            moveEntity = MessageDispatcher.getGame().sceneLoader.createEntity();
            motion = new BlockData();
            component = MessageDispatcher.getGame().sceneLoader.createComponent(ParticleEmitterComponent.class);
            component.emitter = motion;
            moveEntity.add(component);
            MessageDispatcher.getGame().sceneLoader.addEntity(moveEntity);

            fxEntity = MessageDispatcher.getGame().sceneLoader.createEntity();
            MessageDispatcher.getGame().sceneLoader.addEntity(fxEntity);

            // Pooled "repair-bot" skeleton and state, returned in dispose.
            skeleton = (Skeleton) MessageDispatcher.getGame().renderCache.getSkeletonPool("repair-bot").obtain();
            animState = (AnimationState) MessageDispatcher.getGame().renderCache.getAnimationStatePool("repair-bot").obtain();

            facing = MathUtils.randomBoolean(0.5f) ? 1f : -1f;
            moveIn(delay);
        }

        private void moveIn(float delay){
            motion.y = 700f;
            // The slot is stored on the outer spell, which releases it in stop.
            slot = world.slots.acquireSlot();
            motion.x = slot.getOffset();
            // Plays "down" while flying in, before the sequence switches to "landing-svarka" and
            // then to the looping "svarka".
            animState.setAnimation(0, "down", false);

            // The move-in effect takes 0.6 s; landing follows it, and the looping weld starts 0.5
            // s later.
            Actions.addAction(moveEntity, Actions.sequence(Actions.delay(delay), ActionFactory.createTintEffect(motion.x, 120f+ MessageDispatcher.getGame().getGameLogic().getCurrentLogic().getYOffset(), 0.6f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    animState.setAnimation(0, "landing-svarka", false);
                    if(shouldNotify()) {
                        notifyReady();
                    }
                }
            }), Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    animState.setAnimation(0, "svarka", true);
                    expireOnHostile(world.getActionString());
                    welding = true;
                }
            })));
        }

        private void findTarget(){
            // Collects every active spell of the current logic that implements Locatable, reading
            // each entry as a Spell.
            Array list1 = MessageDispatcher.getGame().getGameLogic().getCurrentLogic().getActiveSpells();
            Array<Locatable> list2 = new Array<Locatable>();

            for(int i = 0, l = list1.size; i < l; i++){
                Spell s = (Spell)list1.get(i);
                if(s instanceof Locatable){
                    list2.add((Locatable)s);
                }
            }
            if(list2.size > 0){
                // Picks uniformly at random: with two candidates, each has a 1 in 2 chance.
                target = list2.random();
                hasTarget = true;
            } else {
                target = null;
                // Switches to looping idle only when idle isn't already playing, so the animation
                // isn't restarted each frame while there are no candidates.
                if(!animState.getCurrent(0).getAnimation().getName().equals("idle")) {
                    animState.setAnimation(0, "idle", true);
                }
            }

        }

        private boolean isValidTarget(Locatable t){
            if(t == null) return false;
            Array so = MessageDispatcher.getGame().getGameLogic().getCurrentLogic().getActiveSpells();
            // Identity comparison: the target stays valid only while that same object is in the
            // active list.
            return so.contains((Spell)t, true);
        }

        public void update(float delta) {
            animState.update(delta);
            animState.apply(skeleton);

            // Revalidates every frame, so while no candidate exists findTarget runs and builds a
            // fresh list on each update.
            if(!isValidTarget(target)){
                findTarget();
            }
            // Pushes the target spell's expiry back by this frame's delta.
            if(target != null) target.delayExpiry(delta);

        }

        public void render(SkeletonMeshRenderer renderer, PolygonSpriteBatch batch, float x, float y) {
            if (component == null || component.emitter == null) return;

            skeleton.findBone("root").setScale(facing * scale / MessageDispatcher.getGame().sceneLoader.getResourceManager().getProjectVO().pixelToWorld, scale/ MessageDispatcher.getGame().sceneLoader.getResourceManager().getProjectVO().pixelToWorld);
            if(hasTarget && welding){
                if(target != null && welding){
                    Vector2 targetPos = target.getPosition();
                    // Measures distance to a goal target.getHeight() above the target: a bot at
                    // (100, 300) with the target at (100, 80) and height 120 has goal (100, 200)
                    // at distance 100, so it steps toward it.
                    if(targetPos.dst(skeleton.getX(), skeleton.getY() - target.getHeight()) > 4f){
                        spawnPoint.set(targetPos.x - skeleton.getX(), targetPos.y - skeleton.getY() + target.getHeight());
                        // Normalising and scaling to 5 moves a fixed 5 units per render call,
                        // independent of the frame delta; within 4 units the other branch snaps.
                        spawnPoint.nor();
                        spawnPoint.scl(5f);
                        skeleton.setX(skeleton.getX() + spawnPoint.x);
                        skeleton.setY(skeleton.getY() + spawnPoint.y);
                        if(!animState.getCurrent(0).getAnimation().getName().equals("idle")) {
                            animState.setAnimation(0, "idle", true);
                        }
                    } else {
                        // Snaps onto the goal and starts the looping weld only when it isn't
                        // already playing.
                        skeleton.setX(targetPos.x);
                        skeleton.setY(targetPos.y + target.getHeight());
                        if(!animState.getCurrent(0).getAnimation().getName().equals("svarka")) {
                            animState.setAnimation(0, "svarka", true);
                        }
                    }
                }
            } else {
                // Before welding, the skeleton follows the emitter position plus the draw offset.
                skeleton.setPosition(component.emitter.x + x, component.emitter.y + y);
            }


            skeleton.updateWorldTransform();

            skeleton.getRootBone().setRotation(motion.rotation);
            Log2.log("Repair bot Y: ", skeleton.getY());
            renderer.draw(batch, skeleton);
        }

        /**
         * Frees the pooled objects and removes pending actions before each entity; unlike
         * PumperUnit there is no loop sound to stop.
         */
        public void dispose(){
            MessageDispatcher.getGame().cameraController.spawnEffect("death-effect", skeleton.getX(), skeleton.getY(), 4f);

            MessageDispatcher.getGame().renderCache.getSkeletonPool("repair-bot").free(skeleton);
            MessageDispatcher.getGame().renderCache.getAnimationStatePool("repair-bot").free(animState);
            Actions.removeActions(moveEntity);
            MessageDispatcher.getGame().sceneLoader.removeEntity(moveEntity);
            Actions.removeActions(fxEntity);
            MessageDispatcher.getGame().sceneLoader.removeEntity(fxEntity);
        }
    }

    private Array<RepairUnit> units = new Array<RepairUnit>();



    private void expireOnHostile(int row) {
        BlockType type = MessageDispatcher.getGame().getGameLogic().getBlockType(row);
        if (type == BlockType.CORRUPTED || type == BlockType.BOSS) {
            // Leaves one second of life on a corrupted or boss row: with duration 30, elapsed
            // becomes 29.
            elapsed = duration - 1;
        }
    }

    @Override
    public void init() {
        super.init();

        // Sets the spell used, disabled and persistent; missing or unparsable config values throw
        // here.
        used = true;

        data = MessageDispatcher.getGame().saveData.spells.get("repair-bot");
        duration = Float.parseFloat(data.getConfig().getChildByName("expiration").getText());
        dps = Float.parseFloat(data.getConfig().getChildByName("dps").getText());

        count = 1;

        enabled = false;
        persistent = true;
        posX = Float.parseFloat(data.getConfig().getChildByName("minDmgPercent").getText());
        posY = Float.parseFloat(data.getConfig().getChildByName("maxDmgPercent").getText());
    }

    @Override
    public void start() {
        super.start();

        RepairUnit unit;
        for (int i = 0; i < count; i++) {
            unit = new RepairUnit(0.1f + i * 0.05f);
            units.add(unit);
        }

        // draw needs this renderer, so start must run before draw.
        renderer = MessageDispatcher.getGame().renderCache.getMeshRenderer();
    }

    @Override
    public void onCast(AbilityBase effect) {
        super.onCast(effect);
        // Each cast rechecks its row, so a cast onto a hostile row shortens this spell.
        expireOnHostile(effect.getActionString());
    }

    @Override
    public float advance() {
        float delta = super.advance();

        for (RepairUnit unit : units) {
            unit.update(delta);
        }

        return delta;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        super.draw(batch, x, y);
        for (RepairUnit unit : units) {
            unit.render(renderer, batch, x, flashTime + y);
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (RepairUnit unit : units) {
            unit.dispose();
        }
        units.clear();
        // The slot stored by the unit's moveIn is released after all units are disposed.
        world.slots.release(slot);
    }


}
