/*
 * Moves saves to multi-slot recipe buildings and a single bot bay. migrate stores the SaveData in
 * a field that the private helpers read, then runs them in a fixed order. Crafting and smelting
 * progress become slot lists, recipe timer keys gain a slot suffix, extra bot bays are removed
 * with a refund, and five seed material are granted. The save text is passed through unchanged.
 */
package com.gartevik.demolisher.data.migration;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.MessageBuffer;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.RecipeProgressVO;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.logic.building.scripts.RecipeBuildingScript;
import com.gartevik.demolisher.util.timer.TimerScheduler;

import java.util.HashMap;

public class RecipeBotBayMigration implements SaveMigration {

    /**
     * Set at the start of migrate. The helpers below read it, so none of them may run before
     * migrate has set it.
     */
    private SaveData data;

    @Override
    public void migrate(SaveData data) {
        this.data = data;
        convertCraftingProgress();
        renameRecipeKeys();
        removeSecondBotBay();
        addSeedMaterial();
    }

    @Override
    public String transformText(String text) {
        return text;
    }

    /**
     * Appends the slot suffix "_0" to the keys of recipe timers.
     */
    private void renameRecipeKeys() {
        HashMap<String, TimerScheduler.Timer> timers = data.universalScheduler.getTimers();
        // Removals and additions are collected first and applied after the loop. Changing the map
        // while iterating its key set would throw ConcurrentModificationException.
        Array<String> remove = new Array<>();
        HashMap<String, TimerScheduler.Timer> add = new HashMap<>();
        for (String key : timers.keySet()) {
            if (key.substring(key.length() - 7, key.length()).equals("recipie")) {
                remove.add(key);
                // The timer's own key field is updated along with the map key. A key ending in
                // recipie becomes that key followed by _0.
                add.put(key + "_" + 0, timers.get(key));
                timers.get(key).key = key + "_" + 0;
            }

        }
        for (String r : remove) {
            timers.remove(r);
        }
        timers.putAll(add);
    }

    /**
     * Converts single-slot crafting and smelting progress into slot lists.
     */
    private void convertCraftingProgress() {
        for (int k = 0; k < data.ownedBuildings.size; k++) {
            BuildingVO b = data.ownedBuildings.get(k);

            if (b.blueprint.equals("crafting_building") || b.blueprint.equals("smelting_building")) {

                JsonValue progressData = b.progressDataDOM;
                if (progressData != null) {
                    // The old format kept one recipe in flat quantity and recipeName fields, and
                    // these become the first slot.
                    int q = progressData.getInt("quantity");
                    String recipeName = progressData.getString("recipeName");
                    boolean postponed = progressData.getBoolean("smeltingPostponed");
                    // This local variable shadows the SaveData field, so inside this block data
                    // means the new progress object.
                    RecipeBuildingScript.RecipeProgressData data = new RecipeBuildingScript.RecipeProgressData();
                    RecipeProgressVO slotVo = new RecipeProgressVO();
                    slotVo.quantity = q;
                    slotVo.recipeName = recipeName;
                    data.slots.add(slotVo);
                    if (b.blueprint.equals("crafting_building")) {
                        data.slotCount = 3;
                    }
                    if (b.blueprint.equals("smelting_building")) {
                        data.slotCount = 2;
                    }

                    // Adding slotCount minus one blank slots makes the list length equal
                    // slotCount. Crafting gets 1 + 2 = 3 slots and smelting gets 1 + 1 = 2.
                    for (int i = 0; i < data.slotCount - 1; i++) {
                        data.slots.add(new RecipeProgressVO());
                    }

                    b.progressDataDOM = null;
                    b.progressData = data;

                }
            }
        }
    }

    private void addSeedMaterial() {
        CrystalCounter seedMaterial = new CrystalCounter();
        seedMaterial.addCrystals(5);
        // Replaces any existing seed entry with a counter holding 5.
        data.materials.put("seed", seedMaterial);
    }

    /**
     * Keeps the highest-level bot bay, removes the others and refunds their cost.
     */
    private void removeSecondBotBay() {

        // The crystal cost of each upgrade step. A bay at level n refunds the sum of the first n
        // entries.
        int[] upgradeCostsCrystals = new int[]{20, 100, 300};
        int upgradeCostCoins = 2000;
        Array<BuildingVO> buildingLst = new Array<BuildingVO>();
        BuildingVO highestLevelBotBay = null;
        int botBayHighestLevel = 0;

        for (int i = 0; i < data.ownedBuildings.size; i++) {
            BuildingVO buildingVO = data.ownedBuildings.get(i);
            if (buildingVO.blueprint.equals("bot_building")) {

                // The null check lets the first bay be chosen even at level 0. The strict
                // comparison keeps the earliest bay when levels tie.
                if (highestLevelBotBay == null || botBayHighestLevel < buildingVO.currentLevel) {
                    botBayHighestLevel = buildingVO.currentLevel;
                    highestLevelBotBay = buildingVO;
                }
                buildingLst.add(buildingVO);
            }
        }

        // Every bay except the kept one is refunded and removed. With no bot bays the list is
        // empty and both totals stay 0.
        buildingLst.removeValue(highestLevelBotBay, true);
        int totalMoney = 0;
        int totalCrystals = 0;
        for (int i = 0; i < buildingLst.size; i++) {
            totalMoney += upgradeCostCoins;

            if (buildingLst.get(i).currentLevel > 0) {
                for (int j = 0; j < buildingLst.get(i).currentLevel; j++) {
                    // Example: a removed bay at level 2 adds 20 + 100 = 120 crystals on top of its
                    // 2000 coins.
                    totalCrystals += upgradeCostsCrystals[j];
                }
            }

            data.ownedBuildings.removeValue(buildingLst.get(i), true);
        }

        data.crystals.addCrystals(totalCrystals);
        data.cash.addCrystals(totalMoney);
        // Coins are added once for each removed bay, so a positive total means at least one bay
        // was removed and the player is told.
        if (totalMoney > 0) {
            MessageBuffer.addMessage("We've removed 2nd bot bay, and have refunded you successfully " + totalMoney + " coins, and " + totalCrystals + " crystals.");
        }

    }
}
