/*
 * Runs an oil pump that needs both electricity and oil in its segment. While it has both, it adds
 * one stored unit per scheduler timer up to the level's volume limit. The player can claim the
 * stored units as oil barrels. setEntity and isFinished compare produced electricity with usage to
 * switch between the powered and powerLost states, which unfreeze or freeze the machine animations
 * and reschedule or cancel the timer. refreshOilFlow is the only method that adds the production
 * timer: it checks the segment for oil, the power flag and the limit. onTimerEnd and refresh call
 * it to keep the cycle going. Boosts rescale a running timer through applySpeed, and the stored
 * volume is saved in OilProgress as the building's progress data.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.logic.building.BuildingListener;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.OilBuildingDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.gartevik.demolisher.util.timer.TimerScheduler;

public class OilBuildingScript extends UndergroundBuildingScript implements BuildingListener, BuildingScriptHandler, TimerListener {

    /**
     * Stored-oil count, shared with building.progressData so claims and timer ticks are written
     * back on save.
     */
    protected OilProgress progress;
    /**
     * Timer name built from the building's uID, so each pump has its own production timer.
     */
    public String productionId;
    /**
     * Set once animations are bound; isFinished and onPowerLost touch the animation states only
     * after this is true.
     */
    private boolean initialized;
    private AnimationState leftMachineAnim;
    private AnimationState rightMachineAnim;
    private AnimationState indicatorAnim;
    /**
     * Set by completeDeploy or GAME_STARTED; until then isFinished does not start the oil flow.
     */
    private boolean started;
    /**
     * Starts true, so no timer or animation runs until isFinished confirms enough power.
     */
    private boolean powerLost = true;
    /**
     * Multiplier used for new timer durations; initComponents sets it to the blueprint boost
     * multiplier while a boost is active, and to 1 otherwise.
     */
    public float speedMultiplier4 = 1f;
    private final int baseCapacity = 30 * 60;
    /**
     * Multiplier the running timer was last scaled by; applySpeed compares against it so the same
     * change is not applied twice.
     */
    private float currentSpeed = 1.0f;

    public OilBuildingScript() {
        super();

        assetName = "oilBuilding";
    }

    @Override
    protected void ensureUniqueId(BuildingVO savedBuilding) {
        super.ensureUniqueId(savedBuilding);
        // Falls back to an empty OilProgress (volume 0) when the saved data yields nothing.
        progress = json.readValue(OilProgress.class, savedBuilding.progressDataDOM);
        if (progress == null) {
            progress = new OilProgress();
        }
        building.progressData = progress;

        checkMaxLevel();
        productionId = savedBuilding.uID + "_oil_mining";
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        // Animations are bound before visibility is set; bindAnimations also applies the current
        // power state.
        bindAnimations();
        updateMachineVisibility();
    }

    private void bindAnimations() {
        if (!initialized) {
            initialized = true;
        }

        CompositeItem leftMachine = effect.getItem("leftMachine");
        leftMachineAnim = effect.animationStates.get(leftMachine);

        CompositeItem rightMachine = effect.getItem("rightMachine");
        rightMachineAnim = effect.animationStates.get(rightMachine);

        CompositeItem indicator = effect.getItem("electricIndicator");
        indicatorAnim = effect.animationStates.get(indicator);


        // A pump restored without power stays frozen; a powered one resumes its loops.
        if (powerLost) {
            stopAnimations();
        } else {
            startAnimations();
        }
    }

    @Override
    public void levelUp() {
        super.levelUp();
        checkMaxLevel();
        updateMachineVisibility();
    }

    /**
     * The effect is null until the renderer loads, so this does nothing before then and
     * loadRenderer applies it later. Level 0 hides the right machine set and the middle collector,
     * level 1 adds the right set, and level 2 adds the middle collector. Barrels stay hidden at
     * every level.
     */
    private void updateMachineVisibility() {
        if (effect != null) {

            int currentLevel = building.currentLevel;

            effect.itemStates.get("barrels").visible = false;

            if (currentLevel == 0) {

                effect.itemStates.get("rightMachine").visible = false;
                effect.itemStates.get("rightTube").visible = false;
                effect.itemStates.get("rightBase").visible = false;
                effect.itemStates.get("rightCollector").visible = false;
                effect.itemStates.get("middleCollector").visible = false;

            } else if (currentLevel == 1) {
                effect.itemStates.get("barrels").visible = false;
                effect.itemStates.get("rightMachine").visible = true;
                effect.itemStates.get("rightTube").visible = true;
                effect.itemStates.get("rightBase").visible = true;
                effect.itemStates.get("rightCollector").visible = true;
                effect.itemStates.get("middleCollector").visible = false;

            } else if (currentLevel == 2) {
                effect.itemStates.get("barrels").visible = false;
                effect.itemStates.get("rightMachine").visible = true;
                effect.itemStates.get("rightTube").visible = true;
                effect.itemStates.get("rightBase").visible = true;
                effect.itemStates.get("rightCollector").visible = true;
                effect.itemStates.get("middleCollector").visible = true;
            }
        }
    }

    /**
     * Per-level config from createActor: volume is the storage limit used by getVolumeLimit, and
     * getProductionTime, the rounded reciprocal of speed, is the base timer length for one unit.
     */
    public static class OilConfig implements Json.Serializable {

        private int volume;
        private float speed;
        private float electricityUsage;

        public Integer getVolume() {
            return volume;
        }

        public float getSpeed() {
            return speed;
        }

        public int getProductionTime() {
            // Speed 0.02 gives round(50.0) = 50; speed 0 gives 1 / 0 = infinity, which Math.round
            // maps to Integer.MAX_VALUE.
            return Math.round(1 / speed);
        }

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue data) {
            volume = data.getInt("volume");
            speed = data.getFloat("speed");
            electricityUsage = data.getFloat("electricityUsage");
        }
    }

    @Override
    public Json.Serializable createActor(JsonValue data) {
        return json.readValue(OilConfig.class, data);
    }


    @Override
    public void update(float dt) {
        super.update(dt);

        if (powerLost) return;
    }

    /**
     * Speed 0.02 with a boost multiplier of 2 gives 0.04; without a boost the factor is 1.
     */
    public float getEffectiveSpeed() {
        float speedMulti = isBoostActive() ? getBlueprint().boost.getMultiplier() : 1;
        return ((OilConfig) getLevelActor()).getSpeed() * speedMulti;
    }

    public int getVolumeLimit() {
        return ((OilConfig) getLevelActor()).getVolume();
    }

    @Override
    public void refresh() {
        // Claiming moves the whole stored volume into the inventory as barrels. Production is
        // restarted only if no timer is running, as at the limit; otherwise the timer is still
        // active.
        if (getSelectedIndex() > 0) {
            // The item id "oil-barell" is the same id refreshOilFlow looks for in the segment.
            game.gameData.addMaterial("oil-barell", getSelectedIndex());

            boolean wasFull = !game.gameData.getScheduler().hasTimer(productionId);
            progress.oilVolume = 0;

            if (wasFull) {
                refreshOilFlow();
            }

            game.dataSource.markDirty();
        }
    }

    /**
     * Reports the stored oil volume through the selected-index method; refresh uses it as the
     * number of barrels to claim.
     */
    @Override
    public int getSelectedIndex() {
        return progress.oilVolume;
    }

    @Override
    public void initComponents() {
        // production speed depends on an active boost
        if (isBoostActive()) {
            speedMultiplier4 = blueprint.boost.getMultiplier();
        } else {
            speedMultiplier4 = 1f;
        }
    }

    /**
     * Rescales a running timer when the multiplier changes: remaining time is multiplied by old
     * over new, so 60 s left going from 1x to 2x leaves 30 s. An open dialog's progress is reset
     * to a full cycle at the new speed, so a 50 s cycle at 2x shows 25.
     */
    public void applySpeed(float newSpeedMultiplier) {

        if (currentSpeed != newSpeedMultiplier) {
            if (game.gameData.getScheduler().hasTimer(productionId)) {
                float remainingTime = game.gameData.getScheduler().getRemainingTime(productionId);
                remainingTime = remainingTime * currentSpeed / newSpeedMultiplier;
                game.gameData.getScheduler().delayTimer(productionId, remainingTime);

                if (buildingDialog.active) {
                    float duration = ((OilConfig) getLevelActor()).getProductionTime() / newSpeedMultiplier;
                    ((OilBuildingDialog) getBuildingDialog()).getProgressScript().setTotal((int) duration);
                    ((OilBuildingDialog) getBuildingDialog()).getProgressScript().reset();
                }
            }

            // Updated even when no timer runs, so the next change is measured from this value.
            currentSpeed = newSpeedMultiplier;
        }


    }

    @Override
    public void activateBoost() {
        super.activateBoost();
        // Applies whatever speedMultiplier4 holds, the value initComponents derives from the boost
        // state.
        applySpeed(speedMultiplier4);
        ((OilBuildingDialog) buildingDialog).onProductionChanged((OilConfig) getLevelActor());
    }

    @Override
    public void cancelBoost() {
        super.cancelBoost();
        applySpeed(speedMultiplier4);
        ((OilBuildingDialog) buildingDialog).onProductionChanged((OilConfig) getLevelActor());
    }

    @Override
    public void completeDeploy() {
        super.completeDeploy();
        // Lets later isFinished calls start the oil flow.
        started = true;
    }

    @Override
    public void initAssets() {
        this.buildingDialog = new OilBuildingDialog(this);
    }

    @Override
    public CostData createDialog() {
        return dialog;
    }

    @Override
    public void attachComponents(Prefs currentEntity) {
    }

    @Override
    public void setEntity(Prefs entity) {
        // Checks this level's draw against the remaining supply, so with 100 produced, 80 used and
        // a draw of 30, 100 < 110 puts a deployed pump into the power-lost state. Otherwise
        // isFinished registers it and starts production. The usage value is read as an int and
        // widened to float.
        float electricityUsage = getBlueprint().upgrades.get(getLevel()).config.getInt("electricityUsage");
        float produced = buildingLogic.getElectricity("producedElectricity", 0.0f);
        float used = buildingLogic.getElectricity("usingElectricity", 0.0f);

        if (produced < used + electricityUsage) {
            if (building.isDeployed) {
                onPowerLost();
            }
        } else {
            if (building.isDeployed) {
                isFinished();
            }
        }
        ((OilBuildingDialog) buildingDialog).setElectricityLabel(electricityUsage);

        // The draw counts toward usage only while the pump is deployed and not upgrading.
        if (building.isDeployed && !building.isUpgrading) {
            buildingLogic.addUsage(electricityUsage);
        }
    }

    @Override
    public boolean isFinished() {
        // Repeats the power check and returns false with no side effects when supply is short.
        float electricityUsage = getBlueprint().upgrades.get(getLevel()).config.getInt("electricityUsage");
        float produced = buildingLogic.getElectricity("producedElectricity", 0.0f);
        float used = buildingLogic.getElectricity("usingElectricity", 0.0f);

        if (produced < used + electricityUsage) {
            return false;
        }

        MessageDispatcher.getGame().gameData.addElectricityBuilding(getBuilding().uID);
        MessageDispatcher.getGame().dataSource.markDirty();
        // On success the pump is registered as powered, its draw is applied through changeUsage,
        // animations unfreeze if bound, and the flow restarts if the pump has started.
        buildingLogic.changeUsage(getBlueprint().upgrades.get(getLevel()).config.getInt("electricityUsage"));
        if (initialized) {
            startAnimations();
        }

        powerLost = false;

        if (started) {
            refreshOilFlow();
        }

        return true;
    }

    @Override
    public void onUpdate() {
        // Removes this level's draw from usage by passing it negated, then enters the power-lost
        // state.
        buildingLogic.changeUsage(getBlueprint().upgrades.get(getLevel()).config.getInt("electricityUsage") * (-1));
        onPowerLost();
    }

    /**
     * Unregisters the pump as powered, freezes bound animations and cancels the timer, so no
     * volume is added until isFinished runs again.
     */
    public void onPowerLost() {
        MessageDispatcher.getGame().gameData.removeElectricityBuilding(getBuilding().uID);
        MessageDispatcher.getGame().dataSource.markDirty();

        if (initialized) {
            stopAnimations();
        }

        powerLost = true;

        MessageDispatcher.getGame().gameData.getScheduler().cancelTimer(productionId);
        ((OilBuildingDialog) buildingDialog).onProductionChanged((OilConfig) getLevelActor());
    }

    private void refreshOilFlow() {
        int segmentIndex = building.segmentIndex;
        // the segment index addresses a grid that is 12 cells wide
        int row = segmentIndex / 12;

        // Segment 30, for example, is row 30 / 12 = 2, column 30 % 12 = 6; production needs an
        // "oil-barell" entry among that cell's items.
        if (MessageDispatcher.getGame().getGameLogic().getSegmentItems(row, segmentIndex % 12) != null
                && MessageDispatcher.getGame().getGameLogic().getSegmentItems(row, segmentIndex % 12).contains("oil-barell")) {
            ((OilBuildingDialog) buildingDialog).hideNoOilItem();
            if (powerLost) {
                // There is oil but no power, so the timer is cancelled rather than scheduled.
                MessageDispatcher.getGame().gameData.getScheduler().cancelTimer(productionId);
                ((OilBuildingDialog) buildingDialog).onProductionChanged((OilConfig) getLevelActor());

            } else {
                int volumeLimit = getVolumeLimit();
                // At the limit no timer is added, and refresh reads that missing timer as full;
                // with a limit of 3 and 3 stored, the pump waits for a claim.
                if (progress.oilVolume < volumeLimit) {
                    TimerScheduler timerScheduler = MessageDispatcher.getGame().gameData.getScheduler();
                    // A production time of 50 with multiplier 2 gives a 25 s timer; any fraction
                    // is dropped by the int cast.
                    float duration = ((OilConfig) getLevelActor()).getProductionTime() / speedMultiplier4;
                    timerScheduler.addTimer(productionId, (int) duration, this);
                    ((OilBuildingDialog) buildingDialog).onProductionChanged((OilConfig) getLevelActor());
                }
            }
        } else {
            ((OilBuildingDialog) buildingDialog).showNoOilItem();
            // No oil in the cell, so production stops and the dialog shows the no-oil marker.
            MessageDispatcher.getGame().gameData.getScheduler().cancelTimer(productionId);
            ((OilBuildingDialog) buildingDialog).onProductionChanged((OilConfig) getLevelActor());
        }
    }

    /**
     * Time scale 1 resumes the machine loops and the indicator loops "on"; stopAnimations uses
     * scale 0 to freeze them in place and loops "off". Both need bindAnimations to have run first.
     */
    public void startAnimations() {
        leftMachineAnim.setTimeScale(1);
        rightMachineAnim.setTimeScale(1);
        indicatorAnim.setAnimation(0, "on", true);
        ((OilBuildingDialog) buildingDialog).boost();
    }

    public void stopAnimations() {
        leftMachineAnim.setTimeScale(0);
        rightMachineAnim.setTimeScale(0);
        indicatorAnim.setAnimation(0, "off", true);
        ((OilBuildingDialog) buildingDialog).reposition();
    }

    @Override
    public void initVisuals() {
        // Placing the visuals triggers the first oil and power check.
        refreshOilFlow();
    }

    @Override
    public float getBuildHeight() {
        return 300;
    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> names = new Array<String>();
        names.add("Upgrade");
        names.add("Boost");
        names.add("Move");
        names.add("Claim");
        return names;
    }

    @Override
    public boolean checkMaxLevel() {
        // Continues only when the parent's check returns true, then adds rows comparing current
        // and next level speed and volume, such as speed 0.02 against 0.04.
        if (!super.checkMaxLevel()) return false;

        dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
        dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;
        DialogText t1 = new DialogText();
        t1.title = MessageDispatcher.localize("$O2D_LBL_SPEED");
        t1.description = "" + getBlueprint().upgrades.get(getBuilding().currentLevel).config.getFloat("speed");
        t1.icon = "" + getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getFloat("speed");
        dialog.requirements.add(t1);

        DialogText t2 = new DialogText();
        t2.title = MessageDispatcher.localize("$O2D_LBL_CAPACITY");
        t2.description = "" + getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("volume");
        t2.icon = "" + getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getInt("volume");
        dialog.requirements.add(t2);
        return true;
    }

    @Override
    public void completeUpgrade() {
        super.completeUpgrade();
        // With a timer running, the cycle is handed the new level's boosted duration through
        // delayTimer; without one, nothing is rescheduled here.
        if (game.gameData.getScheduler().hasTimer(productionId)) {
            float duration = ((OilConfig) getLevelActor()).getProductionTime() / speedMultiplier4;
            game.gameData.getScheduler().delayTimer(productionId, (int) duration);
            ((OilBuildingDialog) buildingDialog).onProductionChanged((OilConfig) getLevelActor());
        }
    }

    @Override
    public String[] getMessages() {
        return ArrayUtils.concat(new String[]{
                "SCHEDULER_REPORT_REQUEST",
                "GAME_STARTED"
        }, super.getMessages());
    }

    @Override
    public void onMessage(String procId, Object message) {
        super.onMessage(procId, message);
        // After a load the scheduler asks for listeners by timer name; this pump re-binds only its
        // own productionId.
        if (procId.equals("SCHEDULER_REPORT_REQUEST") && ((String) message).equals(productionId)) {
            MessageDispatcher.getGame().gameData.getScheduler().setTimerListener(productionId, this);
        }

        // At game start the oil and power state is checked again, and started is set so later
        // isFinished calls may start the flow.
        if (procId.equals("GAME_STARTED")) {
            refreshOilFlow();
            started = true;
        }
    }

    @Override
    public void onTimerEnd(String tag) {
        // Each finished cycle adds one unit and refreshOilFlow schedules the next until the limit;
        // with a limit of 3, a volume of 2 becomes 3 and no new timer starts. Without power no
        // unit is added.
        if (!powerLost) {
            int volumeLimit = getVolumeLimit();
            if (progress.oilVolume < volumeLimit) {
                progress.oilVolume++;
                refreshOilFlow();
                getBuildingDialog().refresh();
            }
        }
    }

    /**
     * Saved state: only the stored oil count.
     */
    public static class OilProgress implements Json.Serializable {

        public int oilVolume = 0;

        @Override
        public void write(Json json) {
            json.writeValue("oilVolume", oilVolume);
        }

        @Override
        public void read(Json json, JsonValue data) {
            oilVolume = data.getInt("oilVolume");
        }
    }

    @Override
    public void onRepositioned() {
        super.onRepositioned();
        // Moving changes the segment, so the oil check is repeated for the new cell.
        refreshOilFlow();
    }
}
