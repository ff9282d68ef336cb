/*
 * Runs a four-slot recipe building whose recipe type is "Make". Each slot's occupancy is tracked
 * and the effect's item groups are shown to match the building level. Level 3 switches to its own
 * item group and slot naming, which changes both the visibility rules and where slot positions are
 * read from. Touches map to a slot through x thresholds that differ per level, and only touches
 * inside a vertical band select the slot.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.CompositeItem;

public class ChemistryBuildingScript extends RecipeBuildingScript {

    /**
     * One flag per slot, allocated in initSlots, so initSlots must run before prepareSlot or
     * releaseSlot.
     */
    protected boolean[] slotOccupied;

    public ChemistryBuildingScript() {
        this.assetName = "chemistryBuilding";
    }

    @Override
    public void attachComponents(Prefs prefs) {
    }


    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        super.drawBuilding(postProcessor, batch);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
    }

    /**
     * The "slot_" prefix set here is replaced by "slot_3_" once updateItemGroups runs at level 3.
     */
    @Override
    public void initSlots() {
        slotCount = 4;
        slotPrefix = "slot_";
        slotOccupied = new boolean[slotCount];
    }

    @Override
    public void selectSlot(int i) {
        super.selectSlot(i);
    }

    @Override
    public String getRecipeType() {
        return "Make";
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        // Called after super so the effect is available when item group visibility is applied.
        refreshSlots();

    }


    @Override
    protected void prepareSlot(int slot) {
        // The flag is recorded whether or not a renderer is loaded.
        slotOccupied[slot] = true;
        if (effect == null)
            return;
    }

    @Override
    protected void releaseSlot(int slot) {
        slotOccupied[slot] = false;
        if (effect == null)
            return;
    }


    private void refreshSlots() {
        updateItemGroups();

    }

    /**
     * Assumes an "itemgroup_<i>" state exists for every i below the blueprint's upgrade count. At
     * level 0 or 1, "middle" is left alone and groups 0 to the level are shown. At level 2,
     * "middle" is hidden first.
     */
    private void updateItemGroups() {
        if (effect != null) {
            int level = building.currentLevel;

            if (level > 1) {
                effect.itemStates.get("middle").visible = false;
                if (level == 3) {
                    // The top level uses its own item group and slot names
                    slotPrefix = "slot_" + level + "_";
                    effect.itemStates.get("itemgroup_" + level).visible = true;
                    for (int i = 0; i < getBlueprint().upgrades.size; i++) {
                        if (i < level) {
                            // At level 3, groups 0, 1 and 2 (those below the level and below the
                            // upgrade count) are hidden, leaving only group 3 visible.
                            effect.itemStates.get("itemgroup_" + i).visible = false;
                        }
                    }
                    return;
                }
            }

            // For example, at level 1 with 4 upgrades, groups 0 and 1 are shown and groups 2 and 3
            // are hidden.
            for (int i = 0; i < getBlueprint().upgrades.size; i++) {
                if (level >= i) {
                    effect.itemStates.get("itemgroup_" + i).visible = true;
                } else {
                    effect.itemStates.get("itemgroup_" + i).visible = false;
                }
            }
        }
    }

    /**
     * With no effect, or for slot 3 below level 3, out is returned unchanged. Otherwise out is set
     * to the centre of the slot item, offset by its group's position, getBaseValue() and
     * getBuildingY().
     */
    @Override
    public Vector2 getSlotPosition(int slot, Vector2 out) {
        if (effect != null) {
            CompositeItem slotRenderer;
            CompositeItem slotGroup;
            if (getLevel() < 3) {
                if (slot == 3) {
                    return out;
                }

                slotRenderer = effect.getItem("colb_" + slot);
                slotGroup = effect.getItem("itemgroup_" + slot);
            } else {
                // At level 3, slot items are named "item_3_<slot>" and all of them sit in
                // "itemgroup_3".
                slotRenderer = effect.getItem("item_" + getLevel() + "_" + slot);
                slotGroup = effect.getItem("itemgroup_" + getLevel());
            }

            float slotX = getBaseValue() + slotRenderer.getX() + slotGroup.getX() + slotRenderer.getWidth() / 2f;
            float slotY = getBuildingY() + slotGroup.getY() + slotRenderer.getY() + slotRenderer.getHeight() / 2f;

            out.set(slotX, slotY);
        }
        return out;
    }

    @Override
    public void completeUpgrade() {
        super.completeUpgrade();
        // The level may have changed, so group visibility is applied again.
        updateItemGroups();
    }

    @Override
    public void levelUp() {
        super.levelUp();

    }

    @Override
    public float getBuildHeight() {
        // Also serves as the upper bound of the touch band in handleTouch.
        return 327;
    }

    @Override
    public void initVisuals() {
    }

    /**
     * Later thresholds override earlier ones. At level 2, x = 120 gives slot 2 and x = 260 gives
     * slot 1. At level 3, x = 200 passes the first two checks and gives slot 2. Level 0 and any
     * level above 3 give slot 0.
     */
    @Override
    public String handleTouch(float x, float y) {
        int slot = 0;
        if (getLevel() == 0) {
            slot = 0;

        } else if (getLevel() == 1) {
            if (x > 185) {
                slot = 1;
            }
        } else if (getLevel() == 2) {
            if (x > 110) {
                slot = 2;
            }
            if (x > 250) {
                slot = 1;
            }
        } else if (getLevel() == 3) {
            if (x > 85) {
                slot = 1;
            }
            if (x > 165) {
                slot = 2;
            }
            if (x > 240) {
                slot = 3;
            }
        }
        // The slot name is returned even when y falls outside (20, 327) and nothing is selected.
        if (y > 20 && y < getBuildHeight()) {
            selectSlot(slot);
        }
        return "slot_" + slot;
    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> display = new Array<String>();
        display.add("Upgrade");
        display.add("Boost");
        display.add("Move");
        display.add("Make");
        return display;
    }

    @Override
    public void initialize(BuildingBluePrintVO bluePrint, BuildingVO buildingVO, Prefs entity) {
        super.initialize(bluePrint, buildingVO, entity);
        // Set after super.initialize so this value is the one that remains.
        refreshEnabled = true;
    }
}
