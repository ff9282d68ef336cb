/*
 * Topground building that holds bot slots, four per floor, with a second floor from level 4 on.
 * The charging or idle state of each slot is stored in slotStates and pushed into the effect's
 * animations whenever the renderer loads. A touch is mapped to a column and floor: handleTouch
 * selects that slot for the dialog, while onTouch routes the matching bot through BotManager.
 * selectedSlot2 then drives every query and action made on BotManager and the game data. Upgrade
 * prices and dialog requirement lines come from remote config constants and from the bots count in
 * the blueprint's per-level config.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.components.BuilderBotComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.ui.dialogs.buildings.BotBuildingDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.BuildingDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.util.ArrayUtils;

import java.util.HashMap;

public class BotBuildingScript extends TopgroundBuildingScript{
    /**
     * Rewritten by every getBuildHeight call.
     */
    private float slotHeight;

    // charging state of each bot slot, keyed by slot index
    private HashMap<String, Boolean> slotStates = new HashMap<>();
    /**
     * Slot selected through handleTouch; it is the index passed to BotManager and to the game
     * data's bot slots.
     */
    public int selectedSlot2 = 0;
    /**
     * Set in attachComponents from the bots count of the current level; getBotCount returns it.
     */
    private int botCount = 0;

    public BotBuildingScript(){
        super();
        assetName = "botBuilding";
        // Eight slots start idle, and setBlueprint then marks the first slots of the current level
        // as charging.
        slotStates.put("0", false);
        slotStates.put("1", false);
        slotStates.put("2", false);
        slotStates.put("3", false);
        slotStates.put("4", false);
        slotStates.put("5", false);
        slotStates.put("6", false);
        slotStates.put("7", false);

        defaultTint = new Color(1340133375);
        selectedScale = 1.2f;
    }

    @Override
    protected void setBlueprint(BuildingBluePrintVO blueprint) {
        super.setBlueprint(blueprint);


        // With a level config of 3 bots, keys "0", "1" and "2" become true and the rest stay
        // false.
        for (int i = 0; i < getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("bots"); i++) {
            slotStates.put(i+"", true);
        }

    }

    @Override
    public void setFloor(int floor) {
        super.setFloor(floor);

        // The floor is kept in the building logic variables on every floor change;
        // attachComponents writes the same key into prefs.
        buildingLogic.variables.setValue("bot_building_floor", getFloor());
    }

    @Override
    public void attachComponents(Prefs prefs) {
        prefs.setValue("bot_building_floor", getFloor());
        botCount = getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("bots");
        prefs.setValue("max_bot_count", botCount);

    }

    @Override
    public void loadRenderer() {

        super.loadRenderer();

        // Each slot is handled on its own, so the unordered iteration of the HashMap does not
        // affect the result.
        for (String key : slotStates.keySet()) {

            if (slotStates.get(key)) {
                setSlotCharging(Integer.parseInt(key));
            } else {
                setSlotIdle(Integer.parseInt(key));
            }

        }

        // The second floor item is shown only when expanded, that is at level 4 and above.
        if (isExpanded()) {
            effect.itemStates.get("floor2").visible = true;
        } else {
            effect.itemStates.get("floor2").visible = false;
        }

    }

    @Override
    public void unloadRenderer() {

    }

    @Override
    public void initComponents() {
    }

    @Override
    public void initialize (BuildingBluePrintVO m, BuildingVO v, Prefs prefs){
        super.initialize(m, v, prefs);


    }
    @Override
    protected void ensureUniqueId(BuildingVO data) {
        super.ensureUniqueId(data);
         // Fills the upgrade dialog once the base id handling is done; the slot count and prefix
         // then follow the current level's bots count.
         checkMaxLevel();

        slotCount = getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("bots");
        slotPrefix = "slot";
    }

    @Override
    public String handleTouch(float touchX, float touchY) {
        // Columns are 81 units wide and start at x 21: x 200 gives 179 / 81 = 2.2, so slot 2; x
        // 400 gives 4, which is clamped to 3.
        int slot = (int) ((touchX - 21f) / 81f);

        if (slot < 0) slot = 0;
        if (slot > 3) slot = 3;

        if (!isExpanded()) {

            // Unexpanded, a touch between y 20 and the height of 232 selects a lower slot.
            if ((touchY > 20f && touchY < getBuildHeight())) {
                selectSlot2(slot);
                return "slot_" + slot;
            }

        } else {

            // Expanded, the height is 330: y between 20 and 165 selects slots 0 to 3.
            if ((touchY > 20f && touchY < getBuildHeight() / 2)) {
                selectSlot2(slot);
                return "slot_"+ slot;
            }

            // upper floor holds slots 4 to 7
            if (touchY >= getBuildHeight() / 2) {
                selectSlot2(slot + 4);
                return "slot_"+ (slot + 4);
            }
        }
        // Reached when y is 20 or below, or at or above the height when unexpanded; it returns a
        // slot name without selecting anything.
        return "slot_"+ slot;
    }

    @Override
    public void onTouch(float touchX, float touchY) {
        super.onTouch(touchX, touchY);

        // Same column and floor mapping as handleTouch, but the touched slot's bot is routed
        // instead of selected.
        int slot = (int) ((touchX - 21f) / 81f);

        if (slot < 0) slot = 0;
        if (slot > 3) slot = 3;


        if (!isExpanded()) {

            if ((touchY > 20f && touchY < getBuildHeight())) {
                openSlotAction(slot);
            }

        } else {

            if ((touchY > 20f && touchY < getBuildHeight() / 2)) {
                openSlotAction(slot);
            }

            if (touchY >= getBuildHeight() / 2) {
                openSlotAction(slot + 4);
            }
        }

    }

    private void selectSlot2(int id) {
        selectedSlot2 = id;

        ((BotBuildingDialog)getBuildingDialog()).refreshBotInfo();

        selectSlot(id);
    }

    private void openSlotAction(int id) {
        // BotManager is looked up from the scene loader on each call, and the bot entity is found
        // by slot index.
        BotManager botManager = MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class);

        botManager.routeBot(botManager.findBotEntity(id));
    }

    @Override
    public CostData createDialog() {

        PriceVO data = new PriceVO();
        // Levels 0, 1 and 2 read upgrade prices 1, 2 and 3; any higher level reuses price 3. The
        // result replaces the price set in checkMaxLevel.
        if(getBuilding().currentLevel == 0) {
            data.crystals = RemoteConfigConst.getConstIntValue("bot_building_upgrade_price_1") + "";
        } else
        if(getBuilding().currentLevel == 1) {
            data.crystals = RemoteConfigConst.getConstIntValue("bot_building_upgrade_price_2") + "";
        } else
        if(getBuilding().currentLevel == 2) {
            data.crystals = RemoteConfigConst.getConstIntValue("bot_building_upgrade_price_3") + "";
        } else {
            data.crystals = RemoteConfigConst.getConstIntValue("bot_building_upgrade_price_3") + "";
        }

        dialog.price = data;

        return dialog;
    }


    @Override
    public boolean checkMaxLevel() {

        // When the base check fails, the dialog is left unfilled; otherwise the next level must
        // exist in the blueprint's upgrades.
        if(!super.checkMaxLevel()){
            return false;
        }

        dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
        dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;

        DialogText t = new DialogText();
        t.title = MessageDispatcher.localize("$CD_LBL_BOTS");
        // The requirement line shows the current level's bot count as its description and the next
        // level's count as its icon text.
        t.description = getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("bots") + "";
        t.icon = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getInt("bots") + "";

        dialog.requirements.add(t);

        return true;

    }

    @Override
    public void levelUp() {
        super.levelUp();
        checkMaxLevel();
        // Level 4 is where isExpanded becomes true, so the renderer is reloaded to show the second
        // floor and the topground is rearranged, since the height grows from 232 to 330.
        if (building.currentLevel == 4 && entity != null) {
            unloadRenderer();
            loadRenderer();

            MessageDispatcher.getGame().getGameScreen().getBuildingLayout().arrangeTopground();
        }
    }

    @Override
    public void initAssets() {
        buildingDialog = new BotBuildingDialog(this);
    }

    @Override
    public BuildingDialog getBuildingDialog() {
        return buildingDialog;
    }

    @Override
    public void initVisuals() {
    }

    public void setSlotCharging(int id) {
        if (effect != null) {
            effect.animationStates.get(effect.getItem("pc_" + id)).setAnimation(0, "charjing", true);

            effect.animationStates.get(effect.getItem("monitorAnim" + id)).setAnimation(0, "charging", true);

        }

        slotStates.put(id + "", true);
    }

    public void setSlotIdle(int id) {
        if (effect != null) {
            effect.animationStates.get(effect.getItem("pc_" + id)).setAnimation(0, "idle", true);

            effect.animationStates.get(effect.getItem("monitorAnim" + id)).setAnimation(0, "idle", true);
        }

        slotStates.put(id + "", false);
    }



    @Override
    public Array<String> getDisplayNames() {
        Array<String> d = new Array<String>();
        d.add("Upgrade");
        d.add("Move");
        d.add("Learn");
        d.add("Actions");
        return d;
    }

    @Override
    public String[] getMessages() {
        // Adds the scheduler report message ahead of the messages handled by the base class.
        return ArrayUtils.concat(new String[] {"SCHEDULER_REPORT_REQUEST"}, super.getMessages());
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
        // the expanded building has a second floor
        if (isExpanded())
            slotHeight = 330;
        else
            slotHeight = 232;

        return slotHeight;
    }

    public int getSelectedSlot(){
        return selectedSlot2;
    }

    public int getBotCount(){
        return botCount;
    }

    public void setSlotAction(String id) {
        BotManager botManager = MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class);

        botManager.startAction(botManager.findBotEntity(selectedSlot2), id, false);
    }


    public float getSlotCharge() {
        BotManager botManager = MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class);

        return botManager.getActionDuration(selectedSlot2);
    }

    public float getCurrentActionDuration() {
        BotManager botManager = MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class);

        String actionId = botManager.getBotAction(selectedSlot2);


        // Returns 0 when the selected slot has no action or the scheduler has no timer for it;
        // otherwise returns the timer's remaining time.
        if(actionId == null) return 0;

        if (!game.gameData.getScheduler().hasTimer(actionId)) return 0f;

        return game.gameData.getScheduler().getRemainingTime(actionId);
    }

    public void learnAbility(BotActionData actionData) {
        // Builds a one-entry price table from the action's material and count.
        HashMap<String, String> prices = new HashMap<String, String>();
        prices.put(actionData.getPrice().material, actionData.getPrice().count.getValue() + "");
        PriceVO priceTable = new PriceVO(prices);

        // When affordable, the ability is learned, the cost is spent, data is saved and an
        // analytics event is tracked; otherwise a dialog for the missing material is shown.
        if (game.gameData.canAfford(priceTable)) {
            game.gameData.getBotSlot(selectedSlot2).learn(actionData.getId());
            game.gameData.spend(priceTable);
            game.dataSource.save();
            game.dataSource.save();

            AnalyticsListener.getInstance().trackEventTwoPairs("BOT_ABILITY_LEARNED", "BOT_ABILITY", actionData.getId(), "SEGMENT_NUM", game.gameData.getMineData().currentSegment + "");

        } else {
            game.dialogManager.needItemDialog.show(actionData.getPrice().material, getBuildingDialog().getHeight());
        }

    }

    public void cancelAction() {
        BotManager botManager = MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class);

        botManager.stopAction(botManager.findBotEntity(selectedSlot2));
    }

    public BuilderBotComponent getSlotData() {
        BotManager botManager = MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class);

        return botManager.getBot(selectedSlot2);

    }

    public boolean isActionActive() {

        // Returns true only when the selected slot has a current action whose saved data has the
        // active type.
        String currentAction = MessageDispatcher.getGame().gameData.getBotSlot( selectedSlot2 ).currentAction;

        if (currentAction == null) return false;

        return MessageDispatcher.getGame().saveData.botActions.get(currentAction).getType() == BotActionData.ActionType.active;

    }

    public boolean isExpanded() {
        // Levels 4 and above count as expanded.
        return building.currentLevel > 3;
    }
}
