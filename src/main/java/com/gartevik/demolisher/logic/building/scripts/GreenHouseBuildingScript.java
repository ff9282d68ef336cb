/*
 * Runs a four-slot "Grow" recipe building in which each slot shows a tree whose grow animation
 * tracks how much production time remains. setBlueprint parses the blueprint's generalConfig into
 * a SellableTable ordered by price. loadRenderer calls initTrees, which shows columns up to the
 * current level and gives each tree the skeleton and animation state that match its slot's recipe.
 * The grow tracks are frozen, so update scrubs their track time each frame from the scheduler's
 * remaining time. Touches map an x position to a slot index, and slotActive records prepare and
 * release calls.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.SellableVO;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.CompositeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class GreenHouseBuildingScript extends RecipeBuildingScript {

    protected boolean[] slotActive;
    /**
     * Filled by growTree; these entries run at time scale zero, so only update moves them.
     */
    protected AnimationState.TrackEntry trackEntries[];
    protected SellableTable sellableTable;

    public GreenHouseBuildingScript() {
        super();
        assetName = "greenHouseBuilding";
        defaultTint = new Color(0x4fbee0ff);
        selectedScale = 1.3f;
    }

    @Override
    public String handleTouch(float x, float y) {
        // Slots are 81 units wide starting at x 21; for example, x 200 gives (200-21)/81 = 2.2,
        // which truncates to slot_2. The result is then clamped to 0..3.
        int currentSlot = (int) ((x - 21) / 81);
        currentSlot = currentSlot < 0 ? 0 : currentSlot;
        currentSlot = currentSlot > 3 ? 3 : currentSlot;
        // A slot is selected only when y lies strictly between 20 and the build height, but the
        // slot name is returned either way.
        if (y > 20 && y < getBuildHeight()) {
            selectSlot(currentSlot);
        }
        return "slot_" + currentSlot;
    }

    @Override
    public void attachComponents(Prefs ps) {
    }

    @Override
    protected void setBlueprint(BuildingBluePrintVO blueprint) {
        super.setBlueprint(blueprint);

        sellableTable = json.readValue(GreenHouseBuildingScript.SellableTable.class, blueprint.generalConfig);

    }

    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        super.drawBuilding(postProcessor, batch);

    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // Before loadRenderer there is no effect, so there is nothing to animate.
        if (effect == null) {
            return;
        }
        // Loops over the upgrade count and skips any index past the four track entries.
        for (int i = 0; i < getBlueprint().upgrades.size; i++) {
            if (i >= trackEntries.length) {
                continue;
            }
            // The tree animates only when the track, recipe id, slot recipe and recipe table are
            // all present; otherwise it is hidden and rewound.
            if (trackEntries != null && trackEntries[i] != null && recipeIds != null && recipeIds[i] != null &&
                    progressData.slots.get(i).recipeName != null && recipeConfig != null && recipeConfig.recipesByName != null) {
                if (game.gameData.getScheduler().hasTimer(recipeIds[i])) {
                    effect.itemStates.get("tree_" + i).visible = true;
                    float delta1 = game.gameData.getScheduler().getRemainingTime(recipeIds[i]);
                    // This is the full production time scaled by speedMultiplier2; for example, an
                    // animation end of 2, a recipe time of 60 with multiplier 1, and 15 remaining
                    // give 2 - 15*2/60 = 1.5.
                    float newTime1 = recipeConfig.recipesByName.get(progressData.slots.get(i).recipeName).time / speedMultiplier2;
                    // the grow animation follows the remaining production time
                    trackEntries[i].setTrackTime(trackEntries[i].getAnimationEnd() - delta1 * trackEntries[i].getAnimationEnd() / newTime1);
                } else {
                    // No scheduler timer means the slot is not producing, so the tree is hidden
                    // and set back to its first frame.
                    effect.itemStates.get("tree_" + i).visible = false;
                    trackEntries[i].setTrackTime(0);
                }
            } else {
                if (trackEntries != null && trackEntries[i] != null) {
                    effect.itemStates.get("tree_" + i).visible = false;
                    trackEntries[i].setTrackTime(0);
                }
            }
        }
    }

    @Override
    public void initSlots() {
        slotCount = 4;
        slotPrefix = "slot_";
        slotActive = new boolean[slotCount];
        trackEntries = new AnimationState.TrackEntry[slotCount];
    }

    @Override
    public void selectSlot(int i) {
        super.selectSlot(i);
    }

    @Override
    public String getRecipeType() {
        return "Grow";
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        initTrees();
    }

    @Override
    protected void prepareSlot(int slot) {
        // Only the flag is recorded; with or without an effect, nothing visual changes here.
        slotActive[slot] = true;
        if (effect == null) {
            return;
        }
    }

    @Override
    protected void releaseSlot(int slot) {
        slotActive[slot] = false;
        if (effect == null) {
            return;
        }
    }

    @Override
    public void setSlotRecipe(String recipe, int recipeTime, int slot) {
        super.setSlotRecipe(recipe, recipeTime, slot);
        // Without an effect, the tree is set up later when loadRenderer calls initTrees.
        if (effect != null) {
            growTree(slot);
        }
    }

    /**
     * Places the tree item at (35, 0). When the slot has a recipe, it swaps in a pooled skeleton
     * and animation state for that recipe and returns the old ones to the pools named by the
     * previous resourceName. It then starts a looping "grow" track at time zero, frozen.
     */
    private void growTree(int slot) {
        CompositeItem tree = effect.getItem("tree_" + slot);
        tree.setX(35);
        tree.setY(0);

        String recipeId = getRecipeName(slot);
        if (recipeId != null) {
            String recipeName = getRecipeConfig().recipesByName.get(recipeId).name;
            String animName = getTreeAnimation(recipeName);

            Skeleton skeleton = (Skeleton) MessageDispatcher.getGame().renderCache.getSkeletonPool(animName).obtain();

            String oldName = tree.resourceName;
            MessageDispatcher.getGame().renderCache.getSkeletonPool(oldName).free(effect.skeletons.get(tree));

            AnimationState animationState = (AnimationState) MessageDispatcher.getGame().renderCache.getAnimationStatePool(animName).obtain();
            MessageDispatcher.getGame().renderCache.getAnimationStatePool(oldName).free(effect.animationStates.get(tree));

            tree.resourceName = animName;
            effect.skeletons.put(tree, skeleton);
            effect.animationStates.put(tree, animationState);
        }

        // Without a recipe, the tree keeps whatever animation state it already has.
        AnimationState animationState = effect.animationStates.get(tree);
        trackEntries[slot] = animationState.setAnimation(0, "grow", true);
        trackEntries[slot].setTrackTime(0);
        animationState.setTimeScale(0);
    }

    private void initTrees() {
        updateColumns();
        for (int i = 0; i < getBlueprint().upgrades.size; i++) {
            growTree(i);
        }
    }

    /**
     * Maps a recipe's display name to a skeleton name. Any name other than wood, grape or liana
     * throws an Error, which escapes through growTree.
     */
    private String getTreeAnimation(String recipeName) {
        String animName;
        if (recipeName.equals("wood")) {
            animName = "tree";
        } else if (recipeName.equals("grape")) {
            animName = "greenhouse-grape-tree";
        } else if (recipeName.equals("liana")) {
            animName = "greenhouse-liana-tree";
        } else {
            throw new Error("No anim for " + recipeName + "recipe");
        }
        return animName;
    }

    private void updateColumns() {
        if (effect == null) {
            return;
        }
        // Column colb_i is visible when i is at most the current level; for example, level 1 shows
        // colb_0 and colb_1.
        int level = building.currentLevel;
        for (int i = 0; i < getBlueprint().upgrades.size; i++) {
            if (level >= i) {
                effect.itemStates.get("colb_" + i).visible = true;
            } else {
                effect.itemStates.get("colb_" + i).visible = false;
            }
        }
    }

    @Override
    public void levelUp() {
        super.levelUp();
    }

    @Override
    public void completeUpgrade() {
        super.completeUpgrade();
        // Runs after the upgrade completes so that a newly unlocked column appears.
        updateColumns();
    }

    @Override
    public float getBuildHeight() {
        return 288;
    }

    @Override
    public void initVisuals() {
    }

    @Override
    public com.badlogic.gdx.utils.Array<String> getDisplayNames() {
        com.badlogic.gdx.utils.Array<String> names = new com.badlogic.gdx.utils.Array<String>();
        names.add("Upgrade");
        names.add("Boost");
        names.add("Move");
        names.add("Grow");
        return names;
    }

    public SellableTable getSellableTable() {
        return sellableTable;
    }

    /**
     * Holds the sellables keyed by name, iterating in ascending price after read. write is empty,
     * so this class is only deserialized.
     */
    public static class SellableTable implements Json.Serializable {
        public LinkedHashMap<String, SellableVO> sellables;

        private List<SellableVO> sellableList;

        {
            sellables = new LinkedHashMap<String, SellableVO>();
            sellableList = new ArrayList<>();
        }

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // When two entries share a name, the later one replaces the earlier.
            Iterator iterator = jsonData.get("sellables").iterator();
            while (iterator.hasNext()) {
                SellableVO sellable = json.readValue(SellableVO.class, (JsonValue) iterator.next());
                sellables.put(sellable.getName(), sellable);
            }
            sellableList.addAll(sellables.values());
            sortByPrice();
            // The map is cleared and refilled because re-putting an existing key into a
            // LinkedHashMap keeps its old position; refilling makes iteration follow price order.
            sellables.clear();
            for (SellableVO sellableVO : sellableList) {
                sellables.put(sellableVO.getName(), sellableVO);
            }
        }
        private void sortByPrice() {
            Collections.sort(sellableList, new Comparator() {

                @Override
                public int compare(Object s1, Object s2) {
                    return comparePrice((SellableVO) s1, (SellableVO) s2);
                }

                public int comparePrice(SellableVO o1, SellableVO o2) {
                    // Ascending by price. Equal prices compare as 0, and Collections.sort is
                    // stable, so ties keep their read order.
                    return o1.getPrice() > o2.getPrice() ? 1 : o1.getPrice() < o2.getPrice() ? -1 : 0;
                }
            });
        }
    }

}
