/*
 * Runs the trade building: it generates 100 upgrades whose config holds a trade multiplier,
 * restores the current trade location from saved progress, and prices materials from base cost,
 * level multiplier and a time-of-day factor. A scheduler timer named after the building's uID
 * drives trades. On a report request the building registers itself as that timer's listener, and
 * onTimerEnd tells the TradeBuildingDialog the trade finished. While the renderer is loaded, a
 * Spine bot and particle effects show working or idle, depending on whether a trade location
 * resolves.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.TradeLocationVO;
import com.gartevik.demolisher.data.vo.UpgradeVO;
import com.gartevik.demolisher.logic.NoiseGenerator;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.BuildingDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.TradeBuildingDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.TimeUtils;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.uwsoft.editor.renderer.systems.action.Actions;

import java.util.Iterator;

public class TradeBuildingScript extends TopgroundBuildingScript implements TimerListener {

    private TradeState tradeState;
    private boolean working;
    private AnimationState botAnimation;

    public TradeBuildingScript() {
        assetName = "tradeBuilding";
        defaultTint = new com.badlogic.gdx.graphics.Color(0x4fe0cfff);
        selectedScale = 1.2f;
    }

    @Override
    protected void setBlueprint(BuildingBluePrintVO blueprint) {
        //create upgrades for 100 levels
        String jsonData = "[";
        // Builds a JSON array of 100 entries, each a config whose "mul" is cut to two decimals, so
        // a multiplier of 1.237 becomes 123 and then 1.23.
        for (int i = 0; i < 100; ++i) {
            jsonData += "{\"config\": {\"mul\":" + ((int) (UpgradeCostCalculator.getMultiplier(i) * 100)) / 100f + "}},";
        }
        // Drops the trailing comma before closing the array so the parser accepts it.
        jsonData = jsonData.substring(0, jsonData.length() - 1) + "]";

        Iterator iterator = new JsonReader().parse(jsonData).iterator();
        int i = 0;
        while (iterator.hasNext()) {
            JsonValue e = (JsonValue) iterator.next();
            UpgradeVO upgradeVO = new UpgradeVO(e);
            // i counts entries in parse order, so upgrade i gets price i; each entry also gets a
            // duration of 3600.
            upgradeVO.priceVO = UpgradeCostCalculator.getPrice(i);
            upgradeVO.upgradeDuration = 60 * 60;
            // Entries are appended to the blueprint's existing upgrades before the parent stores
            // the blueprint.
            blueprint.upgrades.add(upgradeVO);
            ++i;
        }
        super.setBlueprint(blueprint);
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void initialize(BuildingBluePrintVO bluePrint, BuildingVO data, Prefs prefs) {
        super.initialize(bluePrint, data, prefs);
    }

    @Override
    protected void ensureUniqueId(BuildingVO data) {
        super.ensureUniqueId(data);
        // Missing progress data falls back to a fresh TradeState, so building.progressData is set
        // either way.
        tradeState = json.readValue(TradeState.class, data.progressDataDOM);
        if (tradeState == null) {
            tradeState = new TradeState();
        }
        building.progressData = tradeState;
        checkMaxLevel();
    }

    @Override
    public CostData createDialog() {
        return dialog;
    }

    @Override
    public boolean checkMaxLevel() {
        // Leaves the dialog untouched when the parent reports no further level; otherwise price
        // and duration come from entry currentLevel + 1.
        if (!super.checkMaxLevel())
            return false;
        dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
        dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;
        DialogText dialogText = new DialogText();
        dialogText.title = MessageDispatcher.localize("$CD_LBL_MULTIPLIER");
        // The current and next multipliers appear as description and icon text.
        dialogText.description = "" + getBlueprint().upgrades.get(getBuilding().currentLevel).config.getFloat("mul");
        dialogText.icon = "" + getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getFloat("mul");
        dialog.requirements.add(dialogText);
        return true;
    }

    @Override
    public void levelUp() {
        super.levelUp();
        checkMaxLevel();
    }

    @Override
    public void attachComponents(Prefs prefs) {

    }

    @Override
    public void initAssets() {
        buildingDialog = new TradeBuildingDialog(this);
    }

    @Override
    public BuildingDialog getBuildingDialog() {
        return buildingDialog;
    }

    @Override
    public void initVisuals() {

    }

    @Override
    public Array<String> getDisplayNames() {
        Array<String> options = new Array<String>();
        options.add("Upgrade");
        options.add("Move");
        options.add("Locations");
        // The fourth option is "Trade" when the saved location resolves, and "Open" otherwise.
        if (getTradeLocation() != null)
            options.add("Trade");
        else
            options.add("Open");
        return options;
    }

    @Override
    public String[] getMessages() {
        String[] messages = new String[]{
                "SCHEDULER_REPORT_REQUEST"

        };
        return ArrayUtils.concat(messages, super.getMessages());
    }

    @Override
    public void onMessage(String type, Object payload) {
        switch (type) {
            case "SCHEDULER_REPORT_REQUEST":
                // Registers this script with the scheduler under its own timer name so onTimerEnd
                // gets called; other message types go to the parent.
                game.gameData.getScheduler().setTimerListener(getTimerName(), this);
                break;
            default:
                super.onMessage(type, payload);
                break;
        }
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    @Override
    public void reselectSlot() {
        super.reselectSlot();
    }

    @Override
    public float getBuildHeight() {
        return 285;
    }

    @Override
    public void onTimerEnd(String timer) {
        // Timers of other buildings are ignored; the cast relies on initAssets having created a
        // TradeBuildingDialog.
        if (timer.equals(getTimerName())) {
            ((TradeBuildingDialog) getBuildingDialog()).onTradeFinished();
            ((TradeBuildingDialog) getBuildingDialog()).updateView();
        }
    }

    public TradeState getTradeState() {
        return tradeState;
    }

    public TradeLocationVO getTradeLocation() {
        // Looks up the saved location key in tradeLocations; getDisplayNames and setupBot treat
        // null as having no location.
        return MessageDispatcher.getGame().saveData.tradeLocations.get(getTradeState().getCurrentLocation());
    }

    public float getTradeMultiplier() {
        return getBlueprint().upgrades.get(getBuilding().currentLevel).config.getFloat("mul");
    }

    public String getTimerName() {
        // Suffixing the building uID gives each trade building its own timer.
        return getBuilding().uID + "tradeTimer";
    }

    public int getTradeCost(String item) {
        // Cost is base cost times level multiplier times the daylight factor for the current
        // second of day, rounded up; for example, 10 * 1.5 * 0.9 = 13.5 gives 14.
        float multiplier = MessageDispatcher.getGame().saveData.materials.get(item).getCost() * getTradeMultiplier() * NoiseGenerator.getDayLightFactor(TimeUtils.getSecondsOfDay());
        return MathUtils.ceil(multiplier);
    }

    private void setupBot() {
        // The bot starts in idle and switches to working only if a location resolves.
        CompositeItem bot = effect.getItem("bot");
        botAnimation = effect.animationStates.get(bot);
        botAnimation.setAnimation(0, "idle", true);
        if (getTradeLocation() != null) {
            showWorking();
        } else {
            showIdle();
        }
    }

    public void showWorking() {
        // Both show methods act only while working is true, between loadRenderer and
        // unloadRenderer, so without a loaded renderer these calls do nothing.
        if (working) {
            botAnimation.setAnimation(0, "working", true);
            effect.particles.get(effect.getItem("active-pe")).start();
            Actions.addAction(entity, ActionFactory.createSlideEffect("active-pic", .5f, .5f));
            // Lets the idle particles finish rather than cutting them off.
            effect.particles.get(effect.getItem("idle-pe")).allowCompletion();
            Actions.addAction(entity, ActionFactory.createSlideEffect("idle-pic", 0f, .5f));
        }
    }

    public void showIdle() {
        if (working) {
            // Mirror of showWorking: active particles wind down, idle particles start, and both
            // pictures slide to their idle values.
            botAnimation.setAnimation(0, "idle", true);
            effect.particles.get(effect.getItem("active-pe")).allowCompletion();
            Actions.addAction(entity, ActionFactory.createSlideEffect("active-pic", 0f, .5f));
            effect.particles.get(effect.getItem("idle-pe")).start();
            Actions.addAction(entity, ActionFactory.createSlideEffect("idle-pic", 1f, .5f));
        }
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        // Set before setupBot, since the show methods do nothing while working is false.
        working = true;
        setupBot();
    }

    @Override
    public void unloadRenderer() {
        super.unloadRenderer();
        working = false;
    }

    @Override
    public void setFloor(int floor) {
        super.setFloor(floor);
    }

    public static class TradeState implements Json.Serializable {
        /**
         * The saved location key; it is the only field in the serialised form.
         */
        private String currentLocation = "";

        @Override
        public void write(Json json) {
            json.writeValue("currentLocation", currentLocation);
        }

        @Override
        public void read(Json json, JsonValue dataDom) {
            currentLocation = dataDom.getString("currentLocation");
        }

        public String getCurrentLocation() {
            return currentLocation;
        }

        public void setCurrentLocation(String currentVisit) {
            this.currentLocation = currentVisit;
        }
    }
}
