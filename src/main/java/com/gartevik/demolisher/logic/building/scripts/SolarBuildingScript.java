/*
 * Runs the solar building: it restores saved progress, adds its per-level "volume" to production
 * once deployed, and keeps up to three level indicator sprites (lvl0 to lvl2) in line with the
 * level. ensureUniqueId parses progressDataDOM into ProgressData and calls checkMaxLevel, which
 * fills the upgrade dialog with the next level's price, its duration and a capacity row. The level
 * actor is parsed as CapacityState, whose volume getCapacity reports.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.SolarBuildingDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.timer.TimerListener;

public class SolarBuildingScript extends TopgroundBuildingScript implements TimerListener {

    private ProgressData progress;
    private boolean levelsSynced;

    public SolarBuildingScript(){
        assetName = "solarBuilding";
    }

    @Override
    protected void ensureUniqueId(BuildingVO data) {
        super.ensureUniqueId(data);
        // A missing parse result is replaced by defaults, so building.progressData is set either
        // way.
        progress = json.readValue(ProgressData.class, data.progressDataDOM);
        if(progress==null){
            progress = new ProgressData();
        }
        building.progressData = progress;
        checkMaxLevel();
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void initAssets() {
        buildingDialog = new SolarBuildingDialog(this);
    }

    @Override
    public CostData createDialog() {
        return dialog;
    }

    @Override
    public void onTimerEnd(String timer) {

    }

    @Override
    public void attachComponents(Prefs prefs) {
        // Only deployed buildings produce. While upgrading, the previous level's volume counts, so
        // upgrading at level 2 adds upgrades[1].volume.
        if(building.isDeployed) {
            float volume = 0;
            if(building.isUpgrading){
                volume = getBlueprint().upgrades.get(getLevel() - 1).config.getInt("volume");
            } else {
                volume = getBlueprint().upgrades.get(getLevel()).config.getInt("volume");
            }
            buildingLogic.addProduction(volume);
        }
    }

    @Override
    public void initVisuals() {

    }

    public int getCapacity() {
        // Relies on createActor having built the level actor, since it casts to CapacityState.
        return ((CapacityState) getLevelActor()).getVolume();
    }

    @Override
    public Json.Serializable createActor(JsonValue dataDom) {
        return json.readValue(CapacityState.class, dataDom);
    }

    @Override
    public String[] getMessages() {
        String[] messages = new String[]{
                "RAIN_STARTED",
                "RAIN_STOPPED",
                "OFFLINE_RAIN_EVENT"

        };
        // The three rain messages are prepended to the parent's list; onMessage passes every type
        // on to the parent.
        return ArrayUtils.concat(messages, super.getMessages());
    }

    @Override
    public void onMessage(String type, Object payload) {
        super.onMessage(type, payload);
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        syncLevelIndicators();
    }

    private void syncLevelIndicators(){
        // Runs once per script instance, because levelsSynced is never cleared.
        if(!levelsSynced) {
            for (int i = 0; i < getBlueprint().upgrades.size; ++i) {
                // Indices above 2 share lvl2. With five upgrades at level 1, lvl0 and lvl1 are
                // shown and lvl2 is hidden again on each of indices 2 to 4.
                int target = i > 2 ? 2 : i;
                if (getLevel() >= target) {
                    effect.itemStates.get("lvl" + target).visible = true;
                } else {
                    effect.itemStates.get("lvl" + target).visible = false;
                }
            }
            levelsSynced = true;
        }
    }

    @Override
    public void levelUp() {
        super.levelUp();
        checkMaxLevel();
        int level = getLevel();
        // Clamped like syncLevelIndicators, so levels 3 and up only reassert lvl2; no indicator is
        // hidden here.
        level = level > 2?2:level;
        effect.itemStates.get("lvl"+level).visible = true;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> options = new Array<String>();
        options.add("Upgrade");
        options.add("Move");
        options.add("Empty");
        options.add("Empty");
        return options;
    }

    @Override
    public boolean checkMaxLevel() {
        // When the parent reports no further level, the dialog is left untouched; otherwise entry
        // currentLevel + 1 supplies price and duration.
        if(!super.checkMaxLevel())
            return false;
        dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
        dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;
        DialogText dialogText = new DialogText();
        dialogText.title = MessageDispatcher.localize("$O2D_LBL_CAPACITY");
        // The description holds the current volume and the icon the next one, both as text.
        dialogText.description = ""+getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("volume");
        dialogText.icon = ""+getBlueprint().upgrades.get(getBuilding().currentLevel+1).config.getInt("volume");
        dialog.requirements.add(dialogText);
        return true;
    }

    @Override
    public float getBuildHeight() {
        return 235;
    }

    public static class CapacityState implements Json.Serializable {

        private int volume;

        /**
         * Writes nothing, so volume comes only from data passed to read.
         */
        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue dataDom) {
            volume = dataDom.getInt("volume");
        }

        public Integer getVolume() {
            return volume;
        }
    }

    public static class ProgressData implements Json.Serializable {

        public int energyVolume = 0;

        @Override
        public void write(Json json) {
            // energyVolume is the only field written and read back.
            json.writeValue("energyVolume", energyVolume);
        }

        @Override
        public void read(Json json, JsonValue dataDom) {
            energyVolume = dataDom.getInt("energyVolume");
        }
    }
}
