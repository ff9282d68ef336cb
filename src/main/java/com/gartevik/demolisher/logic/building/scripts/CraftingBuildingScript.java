/*
 * Runs a three-slot recipe building whose recipe type is "Craft". Each slot has a crafter and a pc
 * Spine figure. slotWorking records which slots are busy even before a renderer exists. On the
 * first loadRenderer, refreshSlots builds the animation states from those flags and shows crafters
 * up to the current level. From then on, prepareSlot and releaseSlot play start/working and
 * done/idle transitions. update scales crafter playback speed by speedMultiplier2.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.RecipeBuildingDialog;

public class CraftingBuildingScript extends RecipeBuildingScript {

    /**
     * Indexed by slot and allocated in initSlots. Entries stay null until refreshSlots fills them
     * from the effect.
     */
    protected AnimationState[] crafterAnimations;
    protected AnimationState[] pcAnimations;

    /**
     * Kept even without a renderer so refreshSlots can start each slot in the matching animation.
     */
    protected boolean[] slotWorking;
    /**
     * Makes refreshSlots run once. The empty unloadRenderer never clears it, so later loads keep
     * the first animation states.
     */
    private boolean initialized;

    public CraftingBuildingScript() {
        this.assetName = "craftingBuilding";
        // Color built from a packed RGBA8888 int through the libGDX Color(int) constructor.
        defaultTint = new Color(1340133375);
        selectedScale = 1.2f;
    }

    @Override
    public void initialize(BuildingBluePrintVO bluePrint, BuildingVO buildingVO, Prefs entity) {
        super.initialize(bluePrint, buildingVO, entity);
        refreshEnabled = true;
    }

    @Override
    public void attachComponents(Prefs prefs) {
    }

    /**
     * Example: x = 130 gives (117 / 117) = 1 and x = 250 gives (int) 2.02 = 2. x = 0 truncates
     * -0.11 toward 0. Values below -104 or of 364 and above are clamped into 0 to 2.
     */
    @Override
    public String handleTouch(float x, float y) {
        // Slots are 117 units wide, starting at x = 13
        int slot = (int) ((x - 13) / 117);
        if (slot < 0) slot = 0;
        if (slot > 2) slot = 2;
        if (y > 20 && y < getBuildHeight()) {
            selectSlot(slot);
        }
        return "slot_" + slot;
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();

        refreshSlots();

    }

    private void refreshSlots() {
        if (!initialized) {
            for (int i = 0; i < slotCount; i++) {
                CompositeItem crafter = effect.getItem("crafter_" + i);
                CompositeItem pc = effect.getItem("pc_" + i);
                crafterAnimations[i] = effect.animationStates.get(crafter);
                pcAnimations[i] = effect.animationStates.get(pc);
                if (slotWorking[i]) {
                    crafterAnimations[i].setAnimation(0, "start", false);
                    // The working loop is queued after the one-shot start, with a random delay
                    // between 0 and 2 seconds.
                    crafterAnimations[i].addAnimation(0, "working", true, MathUtils.random(0f, 2f));
                    pcAnimations[i].addAnimation(0, "working", true, 0);
                } else {
                    crafterAnimations[i].addAnimation(0, "idle", true, 0f);
                    pcAnimations[i].addAnimation(0, "idle", true, 0f);
                }
                // Crafters are shown for slots up to the current level.
                if (getLevel() >= i) {
                    effect.itemStates.get("crafter_" + i).visible = true;
                } else {
                    effect.itemStates.get("crafter_" + i).visible = false;
                }
            }
            initialized = true;
        }
    }

    @Override
    public void levelUp() {
        super.levelUp();
        // Needs a loaded effect with a "crafter_<level>" item state for the new level.
        effect.itemStates.get("crafter_" + getLevel()).visible = true;
    }

    @Override
    protected void prepareSlot(int slot) {
        // Already-working slots are not restarted. Without animations, only the flag is set, for
        // refreshSlots to pick up later.
        if (crafterAnimations != null && crafterAnimations[slot] != null) {
            if (slotWorking[slot])
                return;
            slotWorking[slot] = true;
            crafterAnimations[slot].setAnimation(0, "start", false);
            crafterAnimations[slot].addAnimation(0, "working", true, 0f);
            pcAnimations[slot].setAnimation(0, "working", true);
        } else {
            slotWorking[slot] = true;
        }
    }

    @Override
    protected void releaseSlot(int slot) {
        if (crafterAnimations != null && crafterAnimations[slot] != null) {
            // Releasing an idle slot does nothing. Otherwise "done" plays once, then "idle" loops.
            if (!slotWorking[slot])
                return;
            slotWorking[slot] = false;
            crafterAnimations[slot].setAnimation(0, "done", false);
            crafterAnimations[slot].addAnimation(0, "idle", true, 0f);
            pcAnimations[slot].setAnimation(0, "idle", true);
        } else {
            slotWorking[slot] = false;
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        if (crafterAnimations != null) {
            for (int i = 0; i < crafterAnimations.length; i++) {
                if (crafterAnimations[i] != null) {
                    // Applied every frame so crafter playback follows speedMultiplier2; the pc
                    // animations are not scaled.
                    crafterAnimations[i].setTimeScale(speedMultiplier2);
                }
            }
        }
    }

    @Override
    public void unloadRenderer() {
    }

    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        super.drawBuilding(postProcessor, batch);
    }

    @Override
    public float getBuildHeight() {
        return 307;
    }

    @Override
    public void initVisuals() {
    }

    @Override
    public void initAssets() {
        // The dialog must be a RecipeBuildingDialog for the cast that follows.
        super.initAssets();
        ((RecipeBuildingDialog)getBuildingDialog()).setBackgroundVisible(false);
    }

    @Override
    public void initSlots() {
        // All per-slot arrays are sized here, so this must run before any slot method or
        // refreshSlots.
        slotCount = 3;
        slotPrefix = "slot_";
        slotWorking = new boolean[slotCount];
        crafterAnimations = new AnimationState[slotCount];
        pcAnimations = new AnimationState[slotCount];
    }


    @Override
    public void selectSlot(int slot) {
        super.selectSlot(slot);
    }

    @Override
    public String getRecipeType() {
        return "Craft";
    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> display = new Array<String>();
        display.add("Upgrade");
        display.add("Boost");
        display.add("Move");
        display.add("Craft");
        return display;
    }
}
