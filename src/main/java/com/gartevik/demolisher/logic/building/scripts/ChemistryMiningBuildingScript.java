/*
 * Mines one chosen chemical repeatedly through a named timer in the game's scheduler. Chemical
 * definitions are parsed from the blueprint's generalConfig. The chosen chemical lives in a
 * ChemicalProgress object that is shared with the building's progressData so it is saved with it.
 * setChemical saves, cancels and reschedules. Each onTimerEnd credits the material, schedules the
 * next run and saves. Boost changes pass through speedMultiplier3, and applySpeedMultiplier
 * rescales a running timer from the previous speed to the new one.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.ChemicalConfigVO;
import com.gartevik.demolisher.data.vo.MaterialConfigVO;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.ChemistryMiningDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.gartevik.demolisher.util.timer.TimerScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChemistryMiningBuildingScript extends UndergroundBuildingScript implements TimerListener {
    protected ChemicalConfigs chemicalConfigs;
    /**
     * Timer name for this building, derived from its uID in ensureUniqueId, which must run before
     * any scheduling.
     */
    public String progressKey;
    public ChemicalProgress progress;
    /**
     * Cleared once in update when the camera y exceeds -angleRange (above -360 by default) and
     * never set again here.
     */
    protected boolean pendingStart = true;
    protected float angleRange = 360;
    private String botSlotName = "bot";
    /**
     * Divisor for mining time. It is only set in initComponents, to the boost multiplier or 1.0.
     */
    public float speedMultiplier3 = 1.0f;
    /**
     * Speed that the running timer was last scheduled or rescaled for, used as the old speed in
     * applySpeedMultiplier.
     */
    private float lastSpeed = 1f;

    private int minedCount = 0;


    public ChemistryMiningBuildingScript() {
        this.assetName = "chemistryMiningBuilding";
    }

    @Override
    public void attachComponents(Prefs prefs) {

    }

    /**
     * Saved progress is read from progressDataDOM when present, else created empty, so progress is
     * non-null afterwards. It is then attached to building.progressData.
     */
    @Override
    protected void ensureUniqueId(BuildingVO buildingVO) {
        super.ensureUniqueId(buildingVO);
        progressKey = buildingVO.uID + "_chemical_mining";
        if (buildingVO.progressDataDOM != null) {
            progress = json.readValue(ChemicalProgress.class, buildingVO.progressDataDOM);
        }
        if (progress == null) {
            progress = new ChemicalProgress();
        }
        building = buildingVO;
        this.building.progressData = progress;
        checkMaxLevel();
    }

    @Override
    protected void setBlueprint(BuildingBluePrintVO bluePrint) {
        super.setBlueprint(bluePrint);
        // Parsed again on every blueprint change from the blueprint's generalConfig JSON.
        chemicalConfigs = json.readValue(ChemicalConfigs.class, bluePrint.generalConfig);
    }

    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        super.drawBuilding(postProcessor, batch);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        if (effect != null && pendingStart) {
            if (game.getCamera().y > -angleRange) {
                pendingStart = false;
            }
        }
    }

    @Override
    public void selectSlot(int i) {
        super.selectSlot(i);
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        // Needs an effect containing a "bot" item with an animation state, which loops "working"
        // on track 0.
        CompositeItem botItem = effect.getItem(botSlotName);
        AnimationState botAnimation = effect.animationStates.get(botItem);
        botAnimation.setAnimation(0, "working", true);
    }

    @Override
    public void initAssets() {
        // The dialog is created here. The boost and message handlers later cast it to
        // ChemistryMiningDialog.
        buildingDialog = new ChemistryMiningDialog(this);
    }

    @Override
    public CostData createDialog() {
        return null;
    }

    @Override
    public void levelUp() {
        super.levelUp();

    }

    @Override
    public float getBuildHeight() {
        return 369;
    }

    @Override
    public void initVisuals() {
    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> display = new Array<String>();
        display.add("Upgrade");
        display.add("Boost");
        display.add("Move");
        display.add("Search");
        return display;
    }

    @Override
    public void initComponents() {
        if (isBoostActive()) {
            speedMultiplier3 = blueprint.boost.getMultiplier();
        } else {
            speedMultiplier3 = 1.0f;
        }
    }

    /**
     * Example: 60 s remaining at lastSpeed 1 with new speed 2 passes 60 * 1 / 2 = 30 to
     * delayTimer. With an open dialog and a chemical time of 100, the progress total becomes
     * (int)(100 / 2) = 50. lastSpeed is updated even when no timer exists. The speed must be
     * non-zero.
     */
    public void applySpeedMultiplier(float speed) {
        if (lastSpeed != speed) {
            if (game.gameData.getScheduler().hasTimer(progressKey)) {
                // Rescale the remaining time from the old speed to the new one
                float time = game.gameData.getScheduler().getRemainingTime(progressKey) * lastSpeed / speed;
                game.gameData.getScheduler().delayTimer(progressKey, time);
                if (buildingDialog.active) {
                    float mTime = getChemicalConfigs().chemicalsByName.get(progress.chemicalName).time / speed;
                    int time2 = (int) mTime;
                    ((ChemistryMiningDialog) getBuildingDialog()).getProgressScript().setTotal(time2);
                    ((ChemistryMiningDialog) getBuildingDialog()).getProgressScript().start();
                }
            }

            lastSpeed = speed;
        }
    }

    /**
     * Credits the current chemical, reschedules, counts minedCount up to 1500, then saves.
     * minedCount is not part of ChemicalProgress, so it starts at 0 for every new script.
     */
    @Override
    public void onTimerEnd(String timerName) {
        // The credited amount is the current chemical's getMiningSpeed(), so progress.chemicalName
        // must be a key of chemicalsByName while this timer runs.
        int noms = getChemicalConfigs().chemicalsByName.get(progress.chemicalName).getMiningSpeed();
        MessageDispatcher.getGame().gameData.addMaterial(progress.chemicalName, noms);
        // Rescheduling before saving keeps mining as a repeating loop.
        scheduleMining();
        if (minedCount < 1500) {
            minedCount++;
        }
        MessageDispatcher.getGame().dataSource.save();
    }

    @Override
    public String[] getMessages() {
        // Adds SCHEDULER_REPORT_REQUEST to the parent's message list so onMessage receives it.
        return ArrayUtils.concat(new String[]{
                "SCHEDULER_REPORT_REQUEST"
        }, super.getMessages());
    }

    @Override
    public void activateBoost() {
        super.activateBoost();
        // Uses speedMultiplier3 as it stands; this method does not recompute it from the boost.
        applySpeedMultiplier(speedMultiplier3);
        if (progress.chemicalName != null)
            ((ChemistryMiningDialog) buildingDialog).showMiningInfo(chemicalConfigs.chemicalsByName.get(progress.chemicalName));
    }

    @Override
    public void cancelBoost() {
        super.cancelBoost();
        applySpeedMultiplier(speedMultiplier3);
        if (progress.chemicalName != null)
            ((ChemistryMiningDialog) buildingDialog).showMiningInfo(chemicalConfigs.chemicalsByName.get(progress.chemicalName));
    }


    @Override
    public void onBoostChanged(float percent) {
        super.onBoostChanged(percent);
    }

    @Override
    public void onMessage(String type, Object data) {
        super.onMessage(type, data);

        // Only reports for this building's key are handled. Data must be a String. The script is
        // rebound as the timer's listener so onTimerEnd reaches this instance.
        if (type.equals("SCHEDULER_REPORT_REQUEST") && ((String) data).equals(progressKey)) {
            game.gameData.getScheduler().setTimerListener(progressKey, this);
            ((ChemistryMiningDialog) buildingDialog).showMiningInfo(chemicalConfigs.chemicalsByName.get(progress.chemicalName));
        }
    }


    public void setChemical(ChemicalConfigVO chemical) {
        // Null-safe comparison. A null current name with a non-null new name counts as a change.
        // The same name leaves the running timer untouched.
        boolean changed = progress.chemicalName == null ? chemical.name != null : !progress.chemicalName.equals(chemical.name);
        if (changed) {
            progress.chemicalName = chemical.name;
            MessageDispatcher.getGame().dataSource.save();
            cancelMining();
            scheduleMining();
        }
    }

    public void resetChemical() {
        // Uses "" rather than null and cancels without rescheduling, so mining stops until another
        // setChemical.
        progress.chemicalName = "";
        MessageDispatcher.getGame().dataSource.save();
        cancelMining();
    }

    /**
     * Example: time 120 with multiplier 1.5 gives 80 s, truncated to int. While the scheduler is
     * not caught up and 160 plus the cursor time is before the real time, 160 is used instead.
     */
    private void scheduleMining() {
        TimerScheduler scheduler = MessageDispatcher.getGame().gameData.getScheduler();
        float delta = getChemicalConfigs().chemicalsByName.get(progress.chemicalName).time;
        delta = delta / speedMultiplier3;
        int miningTime = (int) delta;
        // While the scheduler is still catching up, a doubled interval is used if it fits
        if (!scheduler.isCaughtUp() && miningTime * 2 + scheduler.getCursorTime() < scheduler.getRealTime()) {
            miningTime *= 2;
        }
        MessageDispatcher.getGame().gameData.getScheduler().addTimer(progressKey, miningTime, this);
    }

    private void cancelMining() {
        if (MessageDispatcher.getGame().gameData.getScheduler().hasTimer(progressKey)) {
            MessageDispatcher.getGame().gameData.getScheduler().cancelTimer(progressKey);
        }
    }

    public ChemicalConfigs getChemicalConfigs() {
        return chemicalConfigs;
    }


    /**
     * Only reading is supported; write emits nothing.
     */
    public static class ChemicalConfigs implements Json.Serializable {
        public Map<String, ChemicalConfigVO> chemicalsByName = new LinkedHashMap<String, ChemicalConfigVO>();
        private List<ChemicalConfigVO> sortedChemicals = new ArrayList<ChemicalConfigVO>();

        @Override
        public void write(Json json) {

        }

        /**
         * Expects a "chemicals" array. A repeated name overwrites the earlier entry. Entries are
         * then sorted by coin, and the map is refilled in that order. Equal coins keep their
         * parsed order, because Collections.sort is stable.
         */
        @Override
        public void read(Json json, JsonValue jsonData) {
            JsonValue chemicalConfigsArray = jsonData.get("chemicals");
            Iterator<JsonValue> iterator = chemicalConfigsArray.iterator();
            while (iterator.hasNext()) {
                JsonValue chemicalConfVO = iterator.next();
                ChemicalConfigVO configVO = json.readValue(ChemicalConfigVO.class, chemicalConfVO);
                chemicalsByName.put(configVO.name, configVO);
            }

            // Rebuild the map so that it iterates in ascending coin order
            sortedChemicals.addAll(chemicalsByName.values());
            sortChemicals();
            chemicalsByName.clear();
            for (ChemicalConfigVO vo : sortedChemicals) {
                chemicalsByName.put(vo.name, vo);
            }
        }

        private void sortChemicals() {
            Collections.sort(sortedChemicals, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Relies on every entry being a MaterialConfigVO, which ChemicalConfigVO must
                    // extend for this cast.
                    return compareByCoin((MaterialConfigVO) o1, (MaterialConfigVO) o2);
                }

                public int compareByCoin(MaterialConfigVO v1, MaterialConfigVO v2) {
                    if (v1.coin > v2.coin) {
                        return 1;
                    } else if (v1.coin < v2.coin) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }


    /**
     * Stores the chosen chemical under the "chemical" key. When that key is absent, chemicalName
     * stays null.
     */
    public static class ChemicalProgress implements Json.Serializable {
        public String chemicalName;

        @Override
        public void write(Json json) {
            json.writeValue("chemical", chemicalName);
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            if (jsonData.has("chemical")) {
                this.chemicalName = jsonData.getString("chemical");
            }
        }
    }


}
