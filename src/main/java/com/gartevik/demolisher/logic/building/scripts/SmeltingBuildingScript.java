/*
 * Drives the smelting building's visuals: per-level lava, lava particles and slot items, plus a
 * crane that swings toward a random slot holding a recipe. loadRenderer hides the item sprites,
 * then setupCrane resets the crane, registers a Spine listener and starts the first swing, so the
 * effect must be loaded before any crane or lava method runs. Each swing is an action sequence
 * that ends in the "action" animation and CraneState.Done. The listener then plays "done" and
 * queues idle, and returnCrane rotates back and, after a delay, picks the next swing, so the cycle
 * keeps itself going. prepareSlot and releaseSlot record lava state in lavaActive so it survives
 * renderer reloads.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class SmeltingBuildingScript extends RecipeBuildingScript {

    /**
     * Cleared once the effect exists and the camera y rises above -craneLimit; with craneLimit 360
     * that means y > -360.
     */
    protected boolean waitingForCrane = true;
    protected float craneLimit = 360;
    /**
     * Idle or Done; the Spine completion listener reads it to tell whether the track that just
     * finished was the swing action.
     */
    protected CraneState craneState;
    /**
     * Set when "done" starts, so the next completion, which is the end of "done", switches back to
     * the looping idle and sends the crane home.
     */
    protected boolean idleQueued;
    protected AnimationState craneAnimation;
    /**
     * One flag per slot, kept even while effect is null so setupCrane can restore particle
     * visibility later.
     */
    protected boolean lavaActive[];
    /**
     * Playback speed for "action"; "done" inherits it because the listener resets the scale to 1
     * only when idle resumes.
     */
    protected float actionTimeScale = .3f;

    public SmeltingBuildingScript() {
        this.assetName = "smeltingBuilding";
    }

    @Override
    public void attachComponents(Prefs prefs) {

    }

    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        super.drawBuilding(postProcessor, batch);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if(effect != null) {
            if(waitingForCrane)
                if(game.getCamera().y > -craneLimit)
                    waitingForCrane = false;
        }
    }

    @Override
    public void initSlots() {
        // lavaActive is sized from slotCount here, so prepareSlot and releaseSlot need this to run
        // first and accept only indices 0 to 3.
        slotCount = 4;
        slotPrefix = "slot_";
        lavaActive = new boolean[slotCount];
    }

    @Override
    public void selectSlot(int i) {
        super.selectSlot(i);
    }

    @Override
    public String getRecipeType() {
        return "Smelt";
    }

    @Override
    public void loadRenderer() {
        // The item sprites are hidden while refreshEnabled is off, and it is turned back on before
        // the crane setup.
        refreshEnabled = false;
        super.loadRenderer();
        // Hides the triangular set item_i_j with j <= i, which is 1+2+3+4 = 10 items for four
        // slots.
        for (int i = 0; i < slotCount; ++i) {
            for (int j = 0; j <= i; ++j) {
                effect.itemStates.get("item_" + i + "_" + j).visible = false;
            }
        }
        refreshEnabled = true;
        setupCrane();
    }

    @Override
    public Vector2 getSlotPosition(int slot, Vector2 out) {
        if (effect == null)
            return out;
        // Per level L the items run item_L_0 to item_L_L, so a slot above the level has no item
        // and out is returned untouched; for example, level 1 with slot 2 leaves out as given.
        if(getLevel() >= slot) {
            CompositeItem item = effect.getItem("item_" + getLevel() + "_" + (slot));
            // Centre of the item: base x plus item x plus half its width, and vertical position
            // plus item y plus half its height.
            float wx = getBaseValue() + item.getX() + item.getWidth() / 2;
            float wy = getCurrentSpeed() + item.getY();
            out.set(wx, wy + item.getHeight() / 2);
        }
        return out;
    }

    @Override
    protected void prepareSlot(int index) {
        // The flag is set even without an effect, so the state is reapplied when setupCrane runs.
        lavaActive[index] = true;
        if (effect != null)
            effect.itemStates.get("lavaParticle_" + building.currentLevel + "_" + index).visible = true;
    }

    @Override
    protected void releaseSlot(int index) {
        lavaActive[index] = false;
        if (effect != null)
            effect.itemStates.get("lavaParticle_" + building.currentLevel + "_" + index).visible = false;
    }

    private void setupCrane() {

        // Rotation is reset to 0 so the swings and returnCrane start from a known angle.
        CompositeItem crane = effect.getItem("crane");
        effect.itemStates.get("crane").rotation = 0;
        craneAnimation = effect.animationStates.get(crane);
        craneAnimation.setAnimation(0, "idle", true);
        craneAnimation.setTimeScale(1);
        craneState = CraneState.Idle;
        // A two-step state machine. A completion in Done plays "done" once and queues idle. The
        // next completion in Idle with idleQueued restores idle at speed 1 and rotates the crane
        // home, which in turn schedules the next swing.
        craneAnimation.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                switch (craneState){
                    case Done:
                        craneAnimation.setAnimation(0, "done", false);
                        craneState = CraneState.Idle;
                        idleQueued = true;
                        break;
                    case Idle:
                        if(idleQueued){
                            idleQueued = false;
                            craneAnimation.setAnimation(0, "idle", true);
                            craneAnimation.setTimeScale(1);
                            returnCrane();
                        }
                }
            }
        });
        // applyLavaLevel shows every particle up to the level, so the loop below must run after it
        // to hide the slots whose lavaActive is false.
        selectCraneAction();
        applyLavaLevel();
        for (int i = 0; i < slotCount; ++i) {
            if (lavaActive[i]) {
                if(getLevel()>=i)
                    effect.itemStates.get("lavaParticle_" + building.currentLevel + "_" + i).visible = true;
            } else {
                if(getLevel()>=i)
                    effect.itemStates.get("lavaParticle_" + building.currentLevel + "_" + i).visible = false;
            }
        }
    }

    private void applyLavaLevel() {
        if (effect == null)
            return;
        int level = building.currentLevel;
        // The slot prefix gains the level, for example "slot_2_" at level 2, matching the
        // slot_level_j items that updateLavaVisibility shows.
        slotPrefix = "slot_" + level + "_";
        updateLavaVisibility(level);
        // Shows lava and particles for indices 0 to level, limited by the upgrade count; indices
        // above the level are skipped.
        for (int i = 0; i < getBlueprint().upgrades.size; ++i) {
            if (level >= i) {
                effect.itemStates.get("lava_" + level + "_" + i).visible = true;
                effect.itemStates.get("lavaParticle_" + level + "_" + i).visible = true;
            }
        }
    }

    private void updateLavaVisibility(int level) {
        // Four levels are hard-coded. Only the current level's row of lava, particle and slot
        // items is shown and all other rows are hidden; for example, level 1 shows lava_1_0 and
        // lava_1_1 and hides lava_0_0 and lava_2_0 through lava_3_3.
        for (int i = 0; i < 4; ++i) {
            if (i == level) {
                for (int j = 0; j <= i; ++j) {
                    effect.itemStates.get("lava_" + level + "_" + j).visible = true;
                    effect.itemStates.get("lavaParticle_" + level + "_" + j).visible = true;
                    effect.itemStates.get("slot_" + level + "_" + j).visible = true;
                }
            } else {
                for (int j = 0; j <= i; ++j) {
                    effect.itemStates.get("lava_" + i + "_" + j).visible = false;
                    effect.itemStates.get("lavaParticle_" + i + "_" + j).visible = false;
                    effect.itemStates.get("slot_" + i + "_" + j).visible = false;
                }
            }
        }
    }

    @Override
    public void completeUpgrade() {
        super.completeUpgrade();
    }

    @Override
    public void levelUp() {
        super.levelUp();
        checkMaxLevel();
        applyLavaLevel();
        // Replaces whatever track 0 is playing with the idle loop before a new swing is chosen for
        // the new level.
        craneAnimation.setAnimation(0, "idle", true);
        selectCraneAction();
    }


    private void selectCraneAction(){
        // Collects the indices of slots that hold a recipe, so recipes in slots 0 and 2 give {0,
        // 2}, and one of them is picked at random.
        Array<Integer> slots = new Array<>();
        for (int i = 0; i < progressData.slots.size; ++i) {
            if(progressData.slots.get(i).recipeName!=null){
                slots.add(Integer.valueOf(i));
            }
        }
        if(slots.size>0){
            Integer selected = slots.random();
            if(selected ==0)
                swingFar();
            else if(selected ==1)
                swingLevelOne();
            else if(selected ==2)
                swingLevelTwo();
            else if(selected ==3)
                swingLevelThree();
        } else {
            // With no recipe the crane goes home, and returnCrane calls this method again after
            // its delay, so an empty building keeps polling.
            returnCrane();
        }
    }

    private void swingLevelThree() {
        // Rotates to 35 and waits 2.5 before starting "action" and marking Done for the listener.
        Actions.addAction(entity, Actions.sequence(ActionFactory.createRotateEffect("crane", 35, 0, 3), Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                craneAnimation.setAnimation(0, "action", false);
                craneState = CraneState.Done;
                craneAnimation.setTimeScale(actionTimeScale);
            }
        })));
    }

    private void swingLevelTwo() {
        // The angle depends on level: 25 at level 2, -20 at level 3, otherwise 0.
        float target = 0;
        if(getLevel()== 2){
            target = 25;
        } else if(getLevel()==3){
            target = -20;
        }
        Actions.addAction(entity, Actions.sequence(ActionFactory.createRotateEffect("crane", target, 0, 3), Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                craneAnimation.setAnimation(0, "action", false);
                craneState = CraneState.Done;
                craneAnimation.setTimeScale(actionTimeScale);
            }
        })));
    }

    private void swingLevelOne(){
        // Level 3 gives -120, level 2 gives -70, level 1 gives -5, and any other level gives 0.
        float target = 0;
        if(getLevel()==3){
            target = -120;
        } else if(getLevel()==2){
            target = -70;
        } else if(getLevel()==1){
            target = -5;
        }
        Actions.addAction(entity, Actions.sequence(ActionFactory.createRotateEffect("crane", target, 0, 3), Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                craneAnimation.setAnimation(0, "action", false);
                craneState = CraneState.Done;
                craneAnimation.setTimeScale(actionTimeScale);
            }
        })));
    }
    private void swingFar() {
        // Unlike the other swings, "action" starts right after the rotation with no delay.
        Actions.addAction(entity, Actions.sequence(ActionFactory.createRotateEffect("crane", -170, 0, 3), Actions.run(new Runnable() {
            @Override
            public void run() {
                craneAnimation.setAnimation(0, "action", false);
                craneState = CraneState.Done;
                craneAnimation.setTimeScale(actionTimeScale);
            }
        })));
    }

    private void returnCrane() {
        // Rotates back to 0, waits 2.5, then chooses the next swing, closing the crane loop.
        Actions.addAction(entity, Actions.sequence(ActionFactory.createRotateEffect("crane", 0, 0, 3), Actions.delay(2.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                selectCraneAction();
            }
        })));
    }

    @Override
    public float getBuildHeight() {
        return 345;
    }

    @Override
    public void initVisuals() {

    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> options = new Array<String>();
        options.add("Upgrade");
        options.add("Boost");
        options.add("Move");
        options.add("Smelt");
        return options;
    }

    @Override
    public void initialize(BuildingBluePrintVO bluePrint, BuildingVO data, Prefs prefs) {
        super.initialize(bluePrint, data, prefs);
        // Leaves refreshEnabled on once initialisation finishes, independent of any later
        // loadRenderer.
        refreshEnabled = true;
    }

    private enum CraneState{

        Idle , Done
    }
}
