/*
 * Runs an expedition cycle for an underground building. startExpedition charges the cave's price
 * at the current order, rolls a discovery and marks progress as running; the scheduler timer keyed
 * by getSchedulerKey later reaches onTimerEnd, and completeExpedition moves the rolled id into
 * itemToClaim. claimReward grants that item and advances the order. ExpeditionProgress is loaded
 * in ensureUniqueId and stored on the building VO, and each state change is saved through the data
 * source. The script registers with MessageDispatcher so it can take part in scheduler reports.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.expedition.DiscoveryData;
import com.gartevik.demolisher.logic.building.scripts.UndergroundBuildingScript;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.timer.TimerListener;

import java.util.HashMap;

public abstract class ExpeditionBuildingScript extends UndergroundBuildingScript implements TimerListener {

    protected boolean inProgress;
    private ExpeditionProgress progress;

    public ExpeditionBuildingScript() {
        super();

        // Registration lets onMessage receive the message types listed by getMessages.
        MessageDispatcher.register(this);
    }

    protected void onSetup() {

    }

    @Override
    public void initialize(BuildingBluePrintVO buildingVo, BuildingVO b, Prefs prefs) {

        super.initialize(buildingVo, b, prefs);

    }

    @Override
    public void initAssets() {
        buildingDialog = new ExpeditionDialog<ExpeditionBuildingScript>(this);
    }

    protected abstract void onExpeditionStarted();

    protected abstract void onExpeditionFinished();

    public abstract void onCaveCollapsed();

    @Override
    public CostData createDialog() {
        return null;
    }

    @Override
    public void levelUp() {

    }

    @Override
    public void attachComponents(Prefs prefs) {

    }

    @Override
    protected void setBlueprint(BuildingBluePrintVO buildingVO) {
        super.setBlueprint(buildingVO);
    }

    @Override
    protected void ensureUniqueId(BuildingVO b) {
        super.ensureUniqueId(b);
        building = b;
        // Missing saved progress gives a fresh ExpeditionProgress with order 0 and nothing
        // running; the same object is then set on the building VO.
        progress = json.readValue(ExpeditionProgress.class, b.progressDataDOM);
        if (progress == null) {
            progress = new ExpeditionProgress();
        }
        building.progressData = progress;
    }


    @Override
    public void initVisuals() {

    }

    @Override
    public void initComponents() {

    }

    public String getCaveTitle() {
        // The cave is chosen by the building's segment index, as in the description, price and
        // collapse check.
        return game.saveData.caves.get(game.getGameLogic().getCaveId(building.segmentIndex)).getTitle();
    }

    public String getCaveDescription() {
        return game.saveData.caves.get(game.getGameLogic().getCaveId(building.segmentIndex)).getDescription();
    }

    @Override
    public void onTimerEnd(String eventKey) {
        // Only the timer whose key matches this building completes the expedition; other timers
        // are ignored.
        if (eventKey.equals(getSchedulerKey())) {
            completeExpedition();
        }
    }

    public String getStartActionSuffix() {
        return "start-expedition";
    }

    public String getSchedulerKey() {
        // The key is the building uID followed by the suffix, so each building gets its own timer
        // key.
        return getBuilding().uID + getStartActionSuffix();
    }

    @Override
    public String[] getMessages() {
        return ArrayUtils.concat(super.getMessages(), new String[]{"SCHEDULER_REPORT_REQUEST"});
    }

    @Override
    public void onMessage(String m, Object data) {
        super.onMessage(m, data);
        if (m.equals("SCHEDULER_REPORT_REQUEST")) {
            String key = (String) data;
            // When the scheduler asks about this building's key, the script reattaches itself as
            // that timer's listener.
            if (key.equals(getSchedulerKey())) {
                game.gameData.getScheduler().setTimerListener(key, this);
            }
        }
    }

    public void startExpedition() {
        PriceVO price = getExpeditionPrice();
        // Nothing is spent, rolled or saved when the player cannot afford the price.
        if (game.gameData.canAfford(price)) {
            game.gameData.spend(getExpeditionPrice());
            progress.inProgress = true;
            // The rolled discovery's item id is stored as the expedition id, and the game is saved
            // before the subclass hook runs.
            progress.setExpeditionId(game.gameData.rollDiscovery(game.saveData.caves.get(game.getGameLogic().getCaveId(building.segmentIndex))).getItemId());
            game.dataSource.save();
            onExpeditionStarted();
        }

    }

    public void completeExpedition() {
        progress.inProgress = false;
        // Saving, the events and analytics only happen when an expedition id was set; the subclass
        // hook and dialog reset run either way.
        if(progress.expeditionId != null)
        {
            progress.itemToClaim = progress.expeditionId;
            game.dataSource.save();
            MessageDispatcher.dispatch("EXPEDITION_COMPLETE", "expedition_id",progress.expeditionId);
            AnalyticsListener.getInstance().trackEventThreePairs("EXPEDITION_COMPLETE",  "SEGMENT_NUM", ""+ game.getGameLogic().getCurrentSegment(), "EXPEDITION_NAME", progress.expeditionId, "CAVE_NAME", getCaveTitle());
            MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", "EXPEDITION_COMPLETE");
        }

        onExpeditionFinished();

        ((ExpeditionDialog)buildingDialog).resetExpedition();
    }

    public void claimReward() {
        game.gameData.addExplorable(progress.getItemToClaim());
        String caveId = game.getGameLogic().getCaveId(building.segmentIndex);
        // Ensure expedition order number doesn't go above the number of items in the map for this cave
        if(game.saveData.expeditions.get(progress.getItemToClaim()).getOrder() < (game.saveData.caves.get(caveId).getCostMap().size() - 1 ) ) {
            progress.order = game.saveData.expeditions.get(progress.getItemToClaim()).getOrder() + 1;
        }
        // Clearing both ids leaves nothing to claim until the next expedition completes.
        progress.itemToClaim = null;
        progress.expeditionId = null;

        game.dataSource.save();
    }

    public void checkCaveCollapse() {
        // the cave collapses once every discovery in it has been made
        boolean completed = true;
        // The cave comes from the building's segment, as for title, description and price.
        String caveId = game.getGameLogic().getCaveId(building.segmentIndex);
        // Stops at the first incomplete discovery; a cave with no discoveries counts as completed
        // and collapses.
        for (int i = 0; i < game.saveData.caves.get(caveId).getDiscoveries().size; i++) {
            if(!game.gameData.isDiscoveryComplete((DiscoveryData) game.saveData.caves.get(caveId).getDiscoveries().get(i))){
                completed = false;
                break;
            }
        }

        if(completed)
        {
            ((ExpeditionDialog)buildingDialog).hideStartButton();
            MessageDispatcher.dispatch("CAVE_COLLAPSED", "cave_id", caveId);
            onCaveCollapsed();
        }
    }

    public PriceVO getExpeditionPrice() {
        PriceVO priceVO = new PriceVO();

        // The price is coins only, taken from the cave's cost for the current order and stored as
        // a string.
        priceVO.coins = "" + game.saveData.caves.get(game.getGameLogic().getCaveId(building.segmentIndex)).getCost(progress.getOrder());

        return priceVO;
    }

    @Override
    public BuildingDialog getBuildingDialog() {
        return buildingDialog;
    }

    @Override
    public Array<String> getDisplayNames() {
        return null;
    }

    public ExpeditionProgress getProgress() {
        return progress;
    }


    /**
     * Persisted expedition state; write stores the running flag, both ids and the order, and read
     * only overwrites fields whose keys are present, so older saves keep the defaults.
     */
    public static class ExpeditionProgress implements Json.Serializable {
        private int order;
        private HashMap<String, Integer> attributes = new HashMap();
        private boolean inProgress = false;
        private String expeditionId = null;
        private String itemToClaim = null;

        @Override
        public void write(Json json) {
            json.writeValue("isInProgress", inProgress);
            json.writeValue("itemToClaim", itemToClaim);
            json.writeValue("expeditionId", expeditionId);
            json.writeValue("order", order);
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            if (jsonData.has("isInProgress"))
                inProgress = jsonData.getBoolean("isInProgress");
            if (jsonData.has("itemToClaim"))
                itemToClaim = jsonData.getString("itemToClaim");
            if (jsonData.has("expeditionId"))
                expeditionId = jsonData.getString("expeditionId");
            if (jsonData.has("order"))
                order = jsonData.getInt("order");
        }

        public boolean isRunning() {
            return inProgress;
        }

        public String getItemToClaim() {
            return itemToClaim;
        }

        public void setExpeditionId(String lastItemUnlocked) {
            this.expeditionId = lastItemUnlocked;
        }

        public String getExpeditionId() {
            return expeditionId;
        }

        public int getOrder() {
            return order;
        }
    }
}
