/*
 * Runs a reactor building that burns enriched uranium in one of three timed slots and adds 20
 * units of electricity production while a run lasts. startProduction charges the slot's cost,
 * scaled by the level's MultiplierConfig. It then starts a scheduler timer under one fixed key and
 * sets the producing flag, and onTimerEnd clears the flag again through stopProduction. The chosen
 * slot is kept in SlotProgress, which is stored as the building's progress data, so after a load
 * initAssets finds the running timer and resumes that slot. Level-ups reveal one more slot's
 * visuals and refresh the upgrade dialog with the rod discount.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.NuclearReactorDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.timer.TimerListener;

import java.util.HashMap;

public class NuclearReactorBuildingScript extends TopgroundBuildingScript implements TimerListener {

    /**
     * Maps slot index (0 to 2) to the base enriched-uranium cost before the level multiplier is
     * applied; filled in ensureUniqueId.
     */
    public HashMap<Integer, Integer> uraniumCosts;
    /**
     * Maps slot index to run length in seconds, from one hour for slot 0 to four hours for slot 2.
     */
    public HashMap<Integer, Integer> produceTimes;
    /**
     * Slot of the current or last run, restored from the saved progress DOM.
     */
    private SlotProgress slotProgress;
    /**
     * Set by the first updateSlotVisuals so later renderer loads leave slot visibility alone;
     * levelUp reveals new slots directly.
     */
    private boolean slotsInitialized;
    /**
     * True while a run's timer is active; attachComponents reads it, and startProduction uses it
     * to refuse a second run.
     */
    private boolean producing;

    public NuclearReactorBuildingScript() {
        uraniumCosts = new HashMap<Integer, Integer>();

        produceTimes = new HashMap<Integer, Integer>();

        assetName = "nuclearReactorBuilding";
    }


    @Override
    protected void ensureUniqueId(BuildingVO savedBuilding) {
        super.ensureUniqueId(savedBuilding);
        // Falls back to a fresh SlotProgress (slot 0) when the saved data yields nothing, as on a
        // newly placed building.
        slotProgress = json.readValue(SlotProgress.class, savedBuilding.progressDataDOM);
        if (slotProgress == null) {
            slotProgress = new SlotProgress();
        }

        // Sharing the same object means slotIndex changes made later in startProduction are part
        // of what gets saved.
        building.progressData = slotProgress;

        checkMaxLevel();

        // 60 * 60 = 3600 seconds for slot 0, 7200 for slot 1, 14400 for slot 2.
        produceTimes.put(0, 60 * 60);
        produceTimes.put(1, 2 * 60 * 60);
        produceTimes.put(2, 4 * 60 * 60);

        uraniumCosts.put(0, 2000);
        uraniumCosts.put(1, 3000);
        uraniumCosts.put(2, 5000);
    }

    /**
     * The timer name is the same constant for every reactor, not derived from the building id;
     * restoreProduction and onMessage look the timer up by it.
     */
    public String getProduceTimeKey() {
        return "nuclear_produce_time";
    }

    /**
     * Per-level config built by createActor; read takes the "mul" float from the level's config,
     * and write stores nothing.
     */
    public static class MultiplierConfig implements Json.Serializable {

        private float multiplier;

        public float getMultiplier() {
            return multiplier;
        }

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            multiplier = jsonData.getFloat("mul");
        }
    }

    /**
     * Relies on createActor having built the level actor as a MultiplierConfig.
     */
    public float getCostMultiplier() {
        return ((MultiplierConfig) getLevelActor()).getMultiplier();
    }

    public void startProduction(int slotIndex) {
        if (producing) return;

        AnalyticsListener.getInstance().sendEventValue("nuclear_plant_start", "" + getBuildingY());
        PriceVO cost = new PriceVO();
        // Scales and then truncates toward zero; for example, slot 2 at multiplier 0.5 costs
        // (int)(5000 * 0.5) = 2500.
        int costValue = (int) (uraniumCosts.get(slotIndex) * getCostMultiplier());
        cost.resources.put("enriched-uranium", "" + costValue);
        // When the player cannot afford it, nothing is spent and no timer starts; only the info
        // dialog appears.
        if (game.gameData.canAfford(cost)) {
            game.gameData.spend(cost);

            int productionTime = produceTimes.get(slotIndex);

            // Registering this script as the listener is what lets onTimerEnd end the run.
            game.gameData.getScheduler().addTimer(getProduceTimeKey(), productionTime, this);
            slotProgress.slotIndex = slotIndex;
            ((NuclearReactorDialog)buildingDialog).startProduction(productionTime, getProduceTimeKey());
            producing = true;
            // Re-running the building logic makes attachComponents add the 20 units now that
            // producing is true.
            buildingLogic.onDone();
            game.dataSource.markDirty();
            // Marks the data dirty and saves at once, so the spend and slotIndex are stored right
            // after the run starts.
            game.dataSource.save();
        } else {
            game.dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_LBL_NOT_ENOUGH_ENRICHED_URANIUM"), MessageDispatcher.localize("$O2D_LBL_RESOURCE"));
        }

    }

    /**
     * Called by restoreProduction after a load; takes the run length from the saved slot and
     * rebuilds the dialog's progress without charging again.
     */
    public void resumeProduction() {
        producing = true;
        int productionTime = produceTimes.get(slotProgress.slotIndex);
        buildingLogic.onDone();
        ((NuclearReactorDialog) buildingDialog).restartProduction(productionTime);
    }

    /**
     * After onDone drops the 20 units, the dispatch tells listeners the produced total changed and
     * passes the logic's variables.
     */
    public void stopProduction() {
        producing = false;
        buildingLogic.onDone();
        MessageDispatcher.dispatch("PRODUCED_ELECTRICITY_AMOUNT_CHANGED", buildingLogic.variables);
        ((NuclearReactorDialog) buildingDialog).boost();
    }


    @Override
    public Json.Serializable createActor(JsonValue data) {
        return json.readValue(MultiplierConfig.class, data);
    }


    @Override
    public void attachComponents(Prefs currentEntity) {
        // The reactor adds its 20 units of production only while producing is true. That is why
        // every change to the flag is followed by buildingLogic.onDone().
        if (producing) {
            buildingLogic.addProduction(20);
        }
    }

    @Override
    public void initComponents() {

    }

    /**
     * The dialog must exist before restoreProduction, which casts and calls it.
     */
    @Override
    public void initAssets() {
        this.buildingDialog = new NuclearReactorDialog(this);
        restoreProduction();
    }

    /**
     * A timer still present under the shared key means a run was active; otherwise slot 0 is
     * preselected.
     */
    private void restoreProduction() {
        if (MessageDispatcher.getGame().gameData.getScheduler().hasTimer(getProduceTimeKey())) {
            resumeProduction();
            ((NuclearReactorDialog)buildingDialog).selectSlot(slotProgress.slotIndex);
        } else {
            ((NuclearReactorDialog)buildingDialog).selectSlot(0);
        }
    }


    @Override
    public CostData createDialog() {
        return dialog;
    }

    @Override
    public void initVisuals() {

    }

    @Override
    public String[] getMessages() {
        return ArrayUtils.concat(new String[]{
                "SCHEDULER_REPORT_REQUEST",
        }, super.getMessages());
    }

    @Override
    public void onMessage(String procId, Object message) {
        super.onMessage(procId, message);

        // After a load the scheduler asks for listeners by timer name; re-binding here lets the
        // reactor's timer reach onTimerEnd again.
        if (procId.equals("SCHEDULER_REPORT_REQUEST")) {
            String timerName = (String) message;
            if (timerName.equals(getProduceTimeKey())) {
                game.gameData.getScheduler().setTimerListener(timerName, this);
            }
        }
    }

    @Override
    public void completeDeploy() {
        super.completeDeploy();
    }

    @Override
    public void completeUpgrade() {
        super.completeUpgrade();
    }


    @Override
    public void loadRenderer() {
        super.loadRenderer();
        updateSlotVisuals();
    }

    @Override
    public void onTimerEnd(String tag) {
        if (tag.equals(getProduceTimeKey())) {
            stopProduction();
        }
    }

    /**
     * Shows the slot, top, bottom and smoke parts for every level up to the current one and hides
     * the rest; at level 1 with 3 upgrades, indices 0 and 1 show and 2 is hidden.
     */
    private void updateSlotVisuals() {
        if (slotsInitialized) return;
        for (int i = 0; i < getBlueprint().upgrades.size; i++) {
            if (getLevel() >= i) {
                effect.itemStates.get("slot_" + i).visible = true;
                effect.itemStates.get("top_part_" + i).visible = true;
                effect.itemStates.get("bottom_part_" + i).visible = true;
                effect.itemStates.get("smoke_" + i).visible = true;
            } else {
                effect.itemStates.get("slot_" + i).visible = false;
                effect.itemStates.get("top_part_" + i).visible = false;
                effect.itemStates.get("bottom_part_" + i).visible = false;
                effect.itemStates.get("smoke_" + i).visible = false;
            }
        }
        slotsInitialized = true;
    }

    @Override
    public float getBuildHeight() {
        return 290;
    }

    @Override
    public void levelUp() {
        super.levelUp();
        checkMaxLevel();

        // Only the newly reached level's four parts need showing, since lower levels are already
        // visible.
        int curLevel = getLevel();
        effect.itemStates.get("slot_" + curLevel).visible = true;
        effect.itemStates.get("top_part_" + curLevel).visible = true;
        effect.itemStates.get("bottom_part_" + curLevel).visible = true;
        effect.itemStates.get("smoke_" + curLevel).visible = true;
        ((NuclearReactorDialog) getBuildingDialog()).upgrade();

    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> names = new Array<String>();
        names.add("Upgrade");
        names.add("Move");
        names.add("Empty");
        names.add("Start");
        return names;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
    }

    @Override
    public boolean checkMaxLevel() {
        // Continues only when the parent's check returns true, then describes the next upgrade
        // from the blueprint entry at currentLevel + 1.
        if (!super.checkMaxLevel()) return false;

        dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
        dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;
        DialogText t1 = new DialogText();
        t1.title = MessageDispatcher.localize("$O2D_LBL_ROD_DISSCOUNT");
        // Shows the discount as a percent, so mul 0.75 gives 100 - 75 = 25; the icon field holds
        // the next level's value computed the same way.
        t1.description = "" + (100 - (int) (getBlueprint().upgrades.get(getBuilding().currentLevel).config.getFloat("mul") * 100));
        t1.icon = "" + (100 - (int) (getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getFloat("mul") * 100));
        dialog.requirements.add(t1);
        return true;
    }

    public static class SlotProgress implements Json.Serializable {

        public int slotIndex = 0;

        @Override
        public void write(Json json) {
            json.writeValue("slotIndex", slotIndex);
        }

        @Override
        public void read(Json json, JsonValue data) {
            slotIndex = data.getInt("slotIndex");
        }
    }
}
