/*
 * Wraps the loaded save data, the static game data and the log data in one object through which
 * the rest of the game reads and changes player state: currencies, materials, buildings,
 * expeditions, quests, spells, settings and offers. Most mutators write into SaveData and then
 * dispatch a named message through MessageDispatcher so that listeners can react; some also mark
 * the data source dirty, or save and sync it at once. GameData is only read, to look up
 * definitions such as material tags, blueprints, quests, discoveries and offers, so many ids
 * passed in must exist there or the lookup throws. Pending items and claim times live only on this
 * object, and the language and support case number are kept in libGDX Preferences files outside
 * the save.
 */
package com.gartevik.demolisher.data;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.bot.TutorialSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.BotConfigVO;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.BundleVO;
import com.gartevik.demolisher.data.vo.ChestVO;
import com.gartevik.demolisher.data.vo.CurrentBlockVO;
import com.gartevik.demolisher.data.vo.DropVO;
import com.gartevik.demolisher.data.vo.HelperLogData;
import com.gartevik.demolisher.data.vo.LogData;
import com.gartevik.demolisher.data.vo.MineData;
import com.gartevik.demolisher.data.vo.OfferVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.QuickNotificationLogData;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.data.vo.TapeData;
import com.gartevik.demolisher.data.vo.ZoneVO;
import com.gartevik.demolisher.data.vo.expedition.CaveData;
import com.gartevik.demolisher.data.vo.expedition.DiscoveryData;
import com.gartevik.demolisher.data.vo.expedition.ExpeditionData;
import com.gartevik.demolisher.util.RandomSeeds;
import com.gartevik.demolisher.util.timer.TimerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class PlayerData {
    private SaveData saveData;
    private GameData gameData;
    private LogData logData;

    /**
     * Held only on this object and not in SaveData, so these ids are not part of what the data
     * source saves.
     */
    private Array<String> pendingItemIds = new Array<>();
    /**
     * Per-item claim times kept on this object rather than in SaveData; getCooldownStartTime reads
     * 0 for an item that was never set.
     */
    public HashMap<String, Long> lastClaimTimes = new HashMap<>();
    /**
     * The five RandomSeeds instances are all created fresh in initTimers on construction.
     */
    private RandomSeeds buildingTimer;
    private RandomSeeds expeditionTimer;
    private RandomSeeds offerTimer;
    private RandomSeeds eventTimer;

    private RandomSeeds cooldownTimer;

    /**
     * The three data objects are held as given, so changes made here go straight into the caller's
     * SaveData and LogData. PLAYER_DATA_READY is dispatched before initTimers runs, so a listener
     * reacting at once sees the timers not yet created. The saved notification setting is then
     * pushed to the platform bridge so the platform matches the save from the start.
     */
    public PlayerData(SaveData saveData, GameData gameData, LogData logData) {
        this.saveData = saveData;
        this.gameData = gameData;
        this.logData = logData;
        notifyDataReady();
        initTimers();

        MessageDispatcher.getGame();
        MainGame.platformBridge.setNotificationsOn(saveData.isNotificatinsON);
    }

    private void initTimers() {
        buildingTimer = new RandomSeeds();
        cooldownTimer = new RandomSeeds();
        expeditionTimer = new RandomSeeds();
        offerTimer = new RandomSeeds();
        eventTimer = new RandomSeeds();
    }

    private void notifyDataReady() {
        MessageDispatcher.sendEmpty("PLAYER_DATA_READY");
    }

    public MineData getMineData() {
        return saveData.mineData;
    }

    public int getWorldIndex() {
        // Integer division groups segments in blocks of 12: segment 25 gives world 2, and segments
        // 0 to 11 all give world 0.
        return getMineData().currentSegment / 12;
    }

    public void addCash(int cashToAdd) {
        addCash(cashToAdd, false);
    }

    /**
     * With isSilence true the counter still changes, but no CASH_AMOUNT_CHANGED goes out; refund
     * uses this. A negative amount subtracts, which is how spend charges coin prices.
     */
    public void addCash(int cashToAdd, boolean isSilence) {
        saveData.cash.addCrystals(cashToAdd);
        if (!isSilence) {
            MessageDispatcher.dispatch("CASH_AMOUNT_CHANGED", "cash", saveData.cash.getCount(), "difference", cashToAdd);
        }
    }

    public String getUserId() {
        return saveData.userId;
    }

    public void setUserId(String userId) {
        this.saveData.userId = userId;
    }

    public CrystalCounter getCash() {
        return saveData.cash;
    }

    public HashMap<String, CrystalCounter> getMaterials() {
        return saveData.materials;
    }

    public void addMaterial(String id, int amount) {
        addMaterial(id, amount, false);
    }

    /**
     * Only ids already present as keys in the game's saved materials map are credited; an unknown
     * id is ignored without any message. A key present with a null value gets a new counter first.
     * The particle effect for the gain only plays while the scheduler reports it is not caught up.
     */
    public void addMaterial(String id, int amount, boolean isSilence) {
        if(MessageDispatcher.getGame().saveData.materials.containsKey(id)) {
            CrystalCounter crystalCounter = saveData.materials.get(id);
            if (crystalCounter == null) {
                saveData.materials.put(id, crystalCounter = new CrystalCounter());
            }
            crystalCounter.addCrystals(amount);
            if (!isSilence) {
                MessageDispatcher.dispatch("RESOURCE_AMOUNT_CHANGED", "item_id", id, "count", amount);
            }
            if (!getScheduler().isCaughtUp()) {
                MessageDispatcher.getGame().particleEffects.onMaterialAdded(id, amount);
            }
        }
    }

    /**
     * An id with no counter is ignored. The counter is replaced by a new one holding the clamped
     * remainder, not changed in place: holding 5 and removing 8 leaves 0, yet the message still
     * reports -8, the amount asked for.
     */
    public void removeMaterial(String id, int amount) {
        if (saveData.materials.get(id) != null) {

            // Materials tagged "real" are never taken away here, so spend() leaves them untouched.
            // The id must exist in game data, or this lookup throws.
            if (gameData.materials.get(id).getTags().contains("real", false)) {
                return;
            }

            int amountLeft = saveData.materials.get(id).getCount() - amount;
            if (amountLeft < 0) {
                amountLeft = 0;
            }
            CrystalCounter crystalCounter = new CrystalCounter();
            crystalCounter.addCrystals(amountLeft);
            saveData.materials.put(id, crystalCounter);
            MessageDispatcher.dispatch("RESOURCE_AMOUNT_CHANGED", "item_id", id, "count", -amount);
        }
    }

    public int getMaterialAmount(String id) {
        CrystalCounter crystalCounter = saveData.materials.get(id);
        // A missing counter reads as 0, which canAfford relies on to treat unknown materials as
        // not held.
        return crystalCounter == null ? 0 : saveData.materials.get(id).getCount();
    }

    /**
     * The first zone whose drops include the material, 0 for one that no zone drops.
     */
    public int getResourceLevel(String id) {
        // The zones list comes from the game's saved config; a material dropped by zone 0 and one
        // dropped by no zone both give 0, so the two cases can't be told apart from the result.
        Array<ZoneVO> zones = MessageDispatcher.getGame().saveData.config.zones;
        for (int i = 0; i < zones.size; i++) {
            if (zones.get(i).materialProbabilities.containsKey(id)) return i;
        }
        return 0;
    }

    public Array<String> getHiddenRecipeUnlocks() {
        return saveData.hiddenRecipiesUnlockMap;
    }

    /**
     * No duplicate check: adding the same recipe twice stores it twice, while removeHiddenRecipe
     * below drops only one occurrence per call, matched by identity.
     */
    public void addHiddenRecipe(String recipeId) {
        saveData.hiddenRecipiesUnlockMap.add(recipeId);
    }

    public void removeHiddenRecipe(String recipeId) {
        saveData.hiddenRecipiesUnlockMap.removeValue(recipeId, true);
    }

    public boolean isFeatureUnlocked(String featureId){
        return saveData.featureUnlockMap.contains(featureId, false);
    }

    public void unlockFeature(String featureId){
        saveData.featureUnlockMap.add(featureId);
    }

    /**
     * A new building starts at level 0 on the given segment with floor -1, and is added to the
     * owned list before being returned, so the caller edits the stored object.
     */
    public BuildingVO createBuilding(int segmentIndex, BuildingBluePrintVO blueprint) {
        final BuildingVO vo = new BuildingVO();
        vo.blueprint = blueprint.id;
        vo.currentLevel = 0;
        vo.segmentIndex = segmentIndex;
        vo.floor = -1;
        saveData.ownedBuildings.add(vo);
        return vo;
    }

    public void addBuilding(BuildingVO buildingVO) {
        saveData.ownedBuildings.add(buildingVO);
    }

    public void removeBuilding(BuildingVO buildingVO){
        saveData.ownedBuildings.removeValue(buildingVO, false);
    }

    /**
     * Every building on segmentA is moved; buildings already on segmentB stay, so both sets end up
     * sharing segmentB.
     */
    public void moveBuildingsToSegment(int segmentA, int segmentB) {
        for (BuildingVO owned : saveData.ownedBuildings) {
            if (owned.segmentIndex == segmentA) {
                owned.segmentIndex = segmentB;
            }
        }
    }

    /**
     * If a segment holds more than one building, the last one found in list order is the one
     * swapped. Nothing changes unless both segments have a building.
     */
    public void swapBuildingSegments(int segmentA, int segmentB) {
        BuildingVO buildingA = null;
        BuildingVO buildingB = null;
        for (BuildingVO owned : saveData.ownedBuildings) {
            if (owned.segmentIndex == segmentA) {
                buildingA = owned;
            }
            if (owned.segmentIndex == segmentB) {
                buildingB = owned;
            }
        }
        if (buildingA != null && buildingB != null) {
            buildingA.segmentIndex = segmentB;
            buildingB.segmentIndex = segmentA;
        }
    }


    public Array<BuildingVO> getOwnedBuildings() {
        return saveData.ownedBuildings;
    }

    /**
     * Counts only deployed buildings of the blueprint whose level is at least the given one:
     * levels 0, 2 and 3 deployed with level 2 asked for gives 2.
     */
    public int countBuiltAtLevel(String id, int level) {
        int res = 0;
        Array<BuildingVO> ownedBuildings = getOwnedBuildings();
        for (int i = 0; i < ownedBuildings.size; i++) {
            if (ownedBuildings.get(i).blueprint.equals(id) && ownedBuildings.get(i).isDeployed) {
                if (ownedBuildings.get(i).currentLevel >= level) {
                    res++;
                }
            }
        }

        return res;
    }

    public int countBuildings(String id) {
        return countBuildings(id, false);
    }

    /**
     * With silence true only deployed buildings count; with false every owned building of the
     * blueprint counts, deployed or not. getBuildingPrice uses the full count and getPriceLevel
     * the deployed count.
     */
    public int countBuildings(String id, boolean silence) {
        int res = 0;
        Array<BuildingVO> ownedBuildings = getOwnedBuildings();
        for (int i = 0; i < ownedBuildings.size; i++) {
            if (ownedBuildings.get(i).blueprint.equals(id)) {
                if(silence){
                    if(ownedBuildings.get(i).isDeployed){
                        res++;
                    }
                }else{
                    res++;
                }

            }
        }

        return res;
    }

    public int getCurrentLevel() {
        return saveData.currentLevel;
    }

    public CurrentBlockVO getCurrentBlock() {
        return saveData.currentBlock;
    }

    public void setCurrentLevel(int currentLevel) {
        // Stored before the message goes out, so observers that read the level see the new one.
        this.saveData.currentLevel = currentLevel;
        MessageDispatcher.dispatch("LEVEL_CHANGED", "level", currentLevel);
    }

    /**
     * The price kind is checked in a fixed order: coins, then crystals, then the resource map.
     * Resource amounts are stored as strings and parsed here, so a non-numeric value throws
     * NumberFormatException. An empty resource map is affordable; otherwise the first material
     * short of its amount ends the check.
     */
    public boolean canAfford(PriceVO priceVO) {
        boolean canAfford = false;
        if (priceVO.isCoinPrice()) {
            canAfford = saveData.cash.getCount() >= priceVO.getCoinPrice();
        } else if (priceVO.isCrystalPrice()) {
            canAfford = saveData.crystals.getCount() >= priceVO.getCrystalPrice();
        } else {
            canAfford = true;
            for (Map.Entry<String, String> cost : priceVO.resources.entrySet()) {
                String itemId = cost.getKey().toString();
                int price = Integer.parseInt(cost.getValue().toString());
                if (price > getMaterialAmount(itemId)) {
                    canAfford = false;
                    break;
                }
            }
        }
        return canAfford;
    }

    /**
     * Charges in the same order as canAfford and does not check the balance itself, so callers run
     * canAfford first. Resource prices go through removeMaterial, which clamps at zero, skips
     * materials tagged "real" and skips materials the player has no counter for.
     */
    public void spend(PriceVO priceVO) {
        if (priceVO.isCoinPrice()) {
            addCash(-priceVO.getCoinPrice());
        } else if (priceVO.isCrystalPrice()) {
            spendCrystals(priceVO.getCrystalPrice(), "priceVO");
        } else {
            for (Map.Entry<String, String> cost : priceVO.resources.entrySet()) {
                String itemId = cost.getKey().toString();
                int price = Integer.parseInt(cost.getValue().toString());
                removeMaterial(itemId, price);
            }
        }
    }

    /**
     * Refunds are silent. Coin prices are returned as cash and crystal prices as crystals; every
     * other price is returned through its resource map.
     */
    public void refund(PriceVO priceVO) {
        if (priceVO.isCoinPrice()) {
            addCash(priceVO.getCoinPrice(), true);
        } else if (priceVO.isCrystalPrice()) {
            // Crystals are added straight to the counter, so a crystal refund neither saves, sends
            // analytics nor dispatches CRYSTALS_RECEIVED the way addCrystals does.
            saveData.crystals.addCrystals(priceVO.getCrystalPrice());
        } else {
            for (Map.Entry<String, String> cost : priceVO.resources.entrySet()) {
                String itemId = cost.getKey().toString();
                int price = Integer.parseInt(cost.getValue().toString());
                // The silent flag only stops RESOURCE_AMOUNT_CHANGED; addMaterial still ignores
                // ids absent from the saved materials map.
                addMaterial(itemId, price, true);
            }
        }
    }

    public Array<ChestVO> getChests() {
        return saveData.chestsConfig;
    }

    /**
     * Each added chest dispatches its own CHEST_AMOUNT_CHANGED, so a bundle with three chests
     * sends three messages.
     */
    public void addChest(ChestVO chestVO) {
        saveData.chestsConfig.add(chestVO);
        MessageDispatcher.sendEmpty("CHEST_AMOUNT_CHANGED");
    }

    /**
     * The index is a position in chestsConfig; later chests shift down by one after removal.
     */
    public void removeChest(int index) {
        saveData.chestsConfig.removeIndex(index);
        MessageDispatcher.sendEmpty("CHEST_AMOUNT_CHANGED");
    }

    /**
     * Grants in the order coins, crystals, chests, materials. Only positive coin and crystal
     * counts are granted, and the crystal step saves and syncs before the chests and materials are
     * added, so those later additions are not part of that save.
     */
    public void grantBundle(BundleVO bundleVO, String source) {
        // Add coins
        int coins = bundleVO.getsCoins();
        if (coins > 0) {
            addCash(coins);
        }
        int crystals = bundleVO.getCrystals();
        if (crystals > 0) {
            addCrystals(bundleVO.getCrystals(), source);
        }
        //add chests
        if (bundleVO.getChestVO() != null) {
            for (int i = 0; i < bundleVO.getChestQuantity(); i++) {
                addChest(bundleVO.getChestVO());
            }
        }
        //add materials
        if (bundleVO.getMaterials().size() > 0) {
            for (String materialId : bundleVO.getMaterials().keySet()) {
                int materialCount = bundleVO.getMaterials().get(materialId);
                addMaterial(materialId, materialCount);
            }
        }
    }

    /**
     * Unlike refund, this saves and syncs the data source right away, before the analytics event
     * and the message. PANEL_LEVEL is computed as an int sum before the string join, so level 3
     * reports "4".
     */
    public void addCrystals(int crystals, String source) {
        saveData.crystals.addCrystals(crystals);
        MessageDispatcher.getGame().dataSource.save();
        MessageDispatcher.getGame().dataSource.sync();

        AnalyticsListener.getInstance().trackEventFourPairs("CRYSTAL_RECEIVED",
                "CRYSTAL_AMOUNT", crystals + "",
                "CRYSTAL_RECEIVED_SOURCE", source,
                "SEGMENT_NUM", getMineData().currentSegment + "",
                "PANEL_LEVEL", getCurrentLevel() + 1 + "");

        MessageDispatcher.dispatch("CRYSTALS_RECEIVED", crystals);
    }


    public int getCrystals() {
        // A missing crystal counter is created here on first read; hasCrystals and spendCrystals
        // use the counter without this check.
        if (saveData.crystals == null) {
            saveData.crystals = new CrystalCounter();
        }
        return saveData.crystals.getCount();
    }

    public boolean hasCrystals(int crystals) {
        return saveData.crystals.getCount() >= crystals;
    }

    /**
     * No balance check is made here; hasCrystals is the check callers use. After spending, a
     * balance under 30 also sends CRYSTAL_BUDGET_LOW. The source string is passed through to the
     * analytics event.
     */
    public void spendCrystals(int crystals, String source) {
        saveData.crystals.addCrystals(-crystals);

        if (saveData.crystals.getCount() < 30) {
            AnalyticsListener.getInstance().trackEventPair("CRYSTAL_BUDGET_LOW",
                    "SEGMENT_NUM", getMineData().currentSegment + "");
        }

        AnalyticsListener.getInstance().trackEventFourPairs("CRYSTAL_SPEND",
                "CRYSTAL_AMOUNT", crystals + "",
                "CRYSTAL_SPEND_SOURCE", source,
                "SEGMENT_NUM", getMineData().currentSegment + "",
                "PANEL_LEVEL", getCurrentLevel() + 1 + "");

        MessageDispatcher.dispatch("CRYSTALS_SPENT", crystals);
    }

    public TimerScheduler getScheduler() {
        // The scheduler is stored in SaveData, so its timers are saved with the rest of the player
        // state.
        if (saveData.universalScheduler == null) {
            saveData.universalScheduler = new TimerScheduler();
            // A new scheduler has no saved timers to wait for, so it runs once started.
            saveData.universalScheduler.loaded = true;
        }
        return saveData.universalScheduler;
    }

    public ArrayList<String> getLearnedRecipeItems() {
        return saveData.learnedRecipeItems;
    }

    public Array<String> getLearnedChemicalItems() {
        return saveData.learnedChemicalItems;
    }

    /**
     * Both learn methods skip ids already present, so each recipe or chemical is stored once.
     */
    public void learnRecipe(String itemId) {
        if (!getLearnedRecipeItems().contains(itemId)) {
            saveData.learnedRecipeItems.add(itemId);
        }
    }

    public void unlockChemical(String itemId) {
        if (!getLearnedChemicalItems().contains(itemId, false)) {
            saveData.learnedChemicalItems.add(itemId);
        }
    }

    public long getLastIngameTime() {
        return saveData.lastIngame;
    }

    /**
     * The item is stored and announced even if already held. If it belongs to an expedition, its
     * discovery is checked after the add, so the item that completes a discovery triggers
     * EXPEDITION_DISCOVERY_COMPLETE, and any later add for the same discovery triggers it again.
     */
    public void addExplorable(String itemId) {
        saveData.explorables.add(itemId);
        MessageDispatcher.dispatch("EXPEDITION_ITEM_RECEIVED", "item_id", itemId);

        if (gameData.expeditions.get(itemId) != null) {
            String discoveryId = gameData.expeditions.get(itemId).getDiscoveryId();
            DiscoveryData discoveryData = gameData.discoveries.get(discoveryId);
            if (isDiscoveryComplete(discoveryData)) {
                MessageDispatcher.dispatch("EXPEDITION_DISCOVERY_COMPLETE", "discovery_id", discoveryId);
            }
        }
    }

    /**
     * Every stored explorable must have an expedition entry in game data, or the lookup returns
     * null and getDiscoveryId throws.
     */
    public boolean isDiscoveryAtOrder(String discoveryId, int order){
        for (String itemId : saveData.explorables) {
            ExpeditionData expeditionData = gameData.expeditions.get(itemId);
            if(expeditionData.getDiscoveryId().equals(discoveryId)){
                if(expeditionData.getOrder() == order){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasExplorable(String itemId) {
        return saveData.explorables.contains(itemId, false);
    }


    public boolean hasAnyExpeditionDone(DiscoveryData discoveryData) {
        for (int i = 0; i < discoveryData.getExpeditions().size; ++i) {
            if (hasExplorable(discoveryData.getExpeditions().get(i).getItemId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Groups the cave's expeditions whose items are not yet held by their order number, tracks the
     * lowest such order, and picks one at random from that group. With orders 1, 2 and 2 and the
     * order-1 item already held, the pick is between the two order-2 expeditions. At least one
     * unheld expedition is needed: with none, firstOrder stays -1 and map.get(-1) is null.
     */
    public ExpeditionData rollDiscovery(CaveData currentCaveData) {
        HashMap<Integer, Array<ExpeditionData>> map = new HashMap<>();
        Array<ExpeditionData> data = gameData.caveExpeditions.get(currentCaveData.getId());
        int firstOrder = -1;
        for (int i = 0; i < data.size; i++) {
            if (!hasExplorable(data.get(i).getItemId())) {
                if (map.get(data.get(i).getOrder()) != null) {
                    map.get(data.get(i).getOrder()).add(data.get(i));
                } else {
                    Array<ExpeditionData> list = new Array<>();
                    list.add(data.get(i));
                    map.put(data.get(i).getOrder(), list);
                }

                if (firstOrder == -1) {
                    firstOrder = data.get(i).getOrder();
                }
                else if(data.get(i).getOrder() <= firstOrder) {
                    firstOrder = data.get(i).getOrder();
                }

            }
        }
        // MathUtils.random(int) is inclusive of its bound, so size - 1 covers every index of the
        // group.
        ExpeditionData expeditionData = map.get(firstOrder).get(MathUtils.random(map.get(firstOrder).size - 1));
        return expeditionData;
    }

    public boolean isDiscoveryComplete(String discoveryId) {
        DiscoveryData discoveryData = gameData.discoveries.get(discoveryId);
        return isDiscoveryComplete(discoveryData);
    }

    /**
     * Same count as the DiscoveryData overload below, after looking the discovery up by id; an
     * unknown id leaves discoveryData null and throws.
     */
    public int countCompletedExpeditions(String discoveryId) {
        int count = 0;
        DiscoveryData discoveryData = gameData.discoveries.get(discoveryId);
        Array<ExpeditionData> expeditionData = discoveryData.getExpeditions();
        for (int i = 0; i < expeditionData.size; i++) {
            if (hasExplorable(expeditionData.get(i).getItemId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * A discovery with no expeditions counts as complete, since the loop never finds a missing
     * item.
     */
    public boolean isDiscoveryComplete(DiscoveryData discoveryData) {
        Array<ExpeditionData> expeditionData = discoveryData.getExpeditions();
        for (int i = 0; i < expeditionData.size; i++) {
            if (!hasExplorable(expeditionData.get(i).getItemId())) {
                return false;
            }
        }
        return true;
    }

    public int countCompletedExpeditions(DiscoveryData discoveryData) {
        int count = 0;
        Array<ExpeditionData> expeditionData = discoveryData.getExpeditions();
        for (int i = 0; i < expeditionData.size; i++) {
            if (hasExplorable(expeditionData.get(i).getItemId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Searches every discovery's expedition list and returns the first discovery that contains the
     * item, or null if none does.
     */
    public DiscoveryData findDiscoveryByItem(String itemId) {
        for (String discoveryId : gameData.discoveries.keySet()) {
            for (int i = 0; i < gameData.discoveries.get(discoveryId).getExpeditions().size; i++) {
                if (gameData.discoveries.get(discoveryId).getExpeditions().get(i).getItemId().equals(itemId)) {
                    return gameData.discoveries.get(discoveryId);
                }
            }
        }
        return null;
    }

    /**
     * Only MATERIAL drops are credited, each through addMaterial with its message; drops of every
     * other type are left for other code.
     */
    public void addDropRewards(LootCollection lootCollection) {
        for (String item : lootCollection.drops.keySet()) {
            DropVO dropVO = lootCollection.drops.get(item);
            if (dropVO.type.equals(DropVO.DropItemType.MATERIAL)) {
                addMaterial(dropVO.name, dropVO.amount);
            }
        }
    }

    public void setTriggerCalled(String value) {
        saveData.triggerCalled.put(value, true);
    }

    /**
     * Reading an unknown trigger also writes false for it into the save, so a read changes
     * triggerCalled. unsetFlag removes the entry entirely.
     */
    public Boolean isTriggerCalled(String value) {
        if (saveData.triggerCalled.get(value) == null) {
            saveData.triggerCalled.put(value, false) ;
        }
        return saveData.triggerCalled.get(value);
    }

    public void unsetFlag(String triggerId) {
        saveData.triggerCalled.remove(triggerId);
    }

    public int getQuestProgress(String questId) {
        Integer integer = saveData.questProgressMap.get(questId);
        if (integer == null) {
            return 0;
        }
        return integer;
    }

    public String getQuestStringProgress(String questId) {
        String string = saveData.questStringProgressMap.get(questId);
        if (string == null) {
            return "0";
        }
        return string;
    }


    /**
     * A stored progress of -1 marks a quest complete whatever its maximum; otherwise progress must
     * reach getProgressMax. A quest missing from game data is never complete.
     */
    public boolean isQuestComplete(String questId) {
        int progressValue = getQuestProgress(questId);
        boolean isComplete = false;
        if (gameData.quests.get(questId) != null) {
            int progressMax = gameData.quests.get(questId).getProgressMax();
            if (progressValue == -1 || progressValue >= progressMax) {
                isComplete = true;
            }
        }
        return isComplete;
    }

    public boolean isQuestUnlocked(String questId) {
        return saveData.questUnlockMap.containsKey(questId) && saveData.questUnlockMap.get(questId);
    }

    public void unlockQuest(String questId) {
        saveData.questUnlockMap.put(questId, true);
    }

    /**
     * Marks the data source dirty so the progress is saved; setQuestStringProgress below does not.
     */
    public void setQuestProgress(String questId, int value) {
        saveData.questProgressMap.put(questId, value);
        MessageDispatcher.getGame().dataSource.markDirty();
    }

    public void setQuestStringProgress(String questId, String value) {
        saveData.questStringProgressMap.put(questId, value);
    }

    public boolean isIntroShown() {
        return saveData.introShown;
    }

    public void setIntroShown(boolean introShown) {
        this.saveData.introShown = introShown;
    }

    public void setCooldownStartTime(String itemId, long time) {
        lastClaimTimes.put(itemId, time);
    }

    public long getCooldownStartTime(String itemId) {
        return lastClaimTimes.get(itemId) != null ? lastClaimTimes.get(itemId) : 0;
    }


    public String getRoofItem() {
        return saveData.roofItem;
    }

    public void setRoofItem(String roofItem) {
        this.saveData.roofItem = roofItem;
    }

    public boolean hasRoofItem() {
        // Compares with "", so a null roof item throws here.
        return !getRoofItem().equals("");
    }

    public boolean isRoofItem(String id) {
        return id.equals(getRoofItem());
    }

    public String getSpellSlot(int index) {
        // Returns the slot's value as stored, null included; an index outside the slot array
        // throws.
        return saveData.spellSlots[index] == null ? null : saveData.spellSlots[index];
    }

    /**
     * Returns the first slot holding the spell, or -1 when it is not equipped.
     */
    public int getSpellSlotIndex(String id) {
        for (int i = 0; i < saveData.spellSlots.length; i++) {
            if (saveData.spellSlots[i] != null && saveData.spellSlots[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the stored array itself, so writes into it change the equipped spells.
     */
    public String[] getEquippedSpells() {
        return saveData.spellSlots;
    }

    public void setSlotSpell(int index, String spell) {
        saveData.spellSlots[index] = spell;
    }

    public void unlockSpell(String spellName) {
        saveData.unlockedSpells.add(spellName);
        MessageDispatcher.dispatch("SPELL_UNLOCKED", "spell_name", spellName);
    }

    public boolean isSpellUnlocked(String spellName) {
        return saveData.unlockedSpells.contains(spellName, false);
    }

    public boolean isTutorialEnded() {
        return saveData.tutorialState == TutorialSystem.TutorialStep.END.getIndex();
    }

    public int getSpellPoints() {
        return saveData.spellPoints;
    }

    /**
     * Spell points are changed directly with no floor, and both the add and the spend send
     * SPELL_POINT_AMOUNT_CHANGED; hasSpellPoints is the check before spending.
     */
    public void addUpgradeBonus(int sp) {
        saveData.spellPoints += sp;
        MessageDispatcher.sendEmpty("SPELL_POINT_AMOUNT_CHANGED");
    }

    public boolean hasSpellPoints(int sp) {
        return saveData.spellPoints >= sp;
    }

    public void spendSpellPoints(int sp) {
        saveData.spellPoints -= sp;
        MessageDispatcher.sendEmpty("SPELL_POINT_AMOUNT_CHANGED");
    }

    public int getTutorialState() {
        return saveData.tutorialState;
    }

    public void setTutorialState(int tutorialState) {
        saveData.tutorialState = tutorialState;
    }

    /**
     * Uses the blueprint's price list while it has an entry for the number already owned (deployed
     * or not). Past the list, the first entry's coin price is scaled: with a base of 100 and 3
     * owned, the price is 100 * 2^3 = 800, or 100 * 3^3 = 2700 for chemistry_mining_station. The
     * cast to int drops any fraction.
     */
    public PriceVO getBuildingPrice(String blueprintId) {
        PriceVO price = null;
        BuildingBluePrintVO blueprint = gameData.buildingData.blueprints.get(blueprintId);
        int numBuilt = countBuildings(blueprint.id);
        if (blueprint.prices.size > numBuilt) {
            price = blueprint.prices.get(numBuilt);
        } else {

            int gotToPay;
            if (blueprint.id.equals("chemistry_mining_station")) {
                gotToPay = (int) (blueprint.prices.get(0).getCoinPrice() * Math.pow(3, numBuilt));
            } else {
                gotToPay = (int) (blueprint.prices.get(0).getCoinPrice() * Math.pow(2, numBuilt));
            }
            price = PriceVO.makeSimple(gotToPay);
        }
        return price;
    }

    public String getOverallGameplayTime() {
        return Float.toString(saveData.overallGameplayTime);
    }

    public void onSwipeInput() {
        saveData.swipeUsed++;
    }

    public void onElevatorInput() {
        saveData.elevatorUsed++;
    }

    /**
     * Both percentages divide by the sum of elevator and swipe uses; in double arithmetic a sum of
     * zero gives NaN rather than throwing. With 3 elevator and 1 swipe use this returns 75.0.
     */
    public double getElevatorUsagePercent() {
        int totalElevatorUsageCount = saveData.elevatorUsed + saveData.swipeUsed;
        return (100.0 * saveData.elevatorUsed) / totalElevatorUsageCount;
    }

    public double getSwipeUsagePercent() {
        int totalElevatorUsageCount = saveData.elevatorUsed + saveData.swipeUsed;
        return (100.0 * saveData.swipeUsed) / totalElevatorUsageCount;
    }

    public void addRemovedExpeditionSegment(int segmentIndex) {
        saveData.removedExpeditionBuildingSegments.add(segmentIndex);
    }

    public Array<Integer> getRemovedExpeditionSegments() {
        return saveData.removedExpeditionBuildingSegments;
    }

    public void registerActivity(){
        // Counts calls only; no time value is stored here.
        saveData.expeditionTimeCount++;
    }

    /**
     * Both logs keep at most MAX_LOG_COUNT entries by dropping the oldest, index 0, before adding
     * the new one.
     */
    public void addQuickNotification(QuickNotificationLogData ld) {
        if (logData.quickNotificationLog.size >= LogData.MAX_LOG_COUNT) {
            logData.quickNotificationLog.removeIndex(0);
        }
        logData.quickNotificationLog.add(ld);
    }

    public void addHelperLog(String text) {
        HelperLogData helperLogData = new HelperLogData();
        helperLogData.text = text;
        if (logData.helperLog.size >= LogData.MAX_LOG_COUNT) {
            logData.helperLog.removeIndex(0);
        }
        logData.helperLog.add(helperLogData);
    }

    public Array<QuickNotificationLogData> getQuickNotificationLog() {
        return logData.quickNotificationLog;
    }

    public Array<HelperLogData> getHelperLog() {
        return logData.helperLog;
    }

    /**
     * Counts the materials getNewMaterials returns: held, unseen and not tagged "real".
     */
    public int countOwnedMaterials() {
        return getNewMaterials().size();
    }

    /**
     * A material counts as new when its amount is non-zero, it is not in the seen set, and its
     * game data has no "real" tag. Any exception in the check, such as a held id missing from game
     * data, is rethrown as an Error naming the material.
     */
    public HashSet<String> getNewMaterials() {
        HashSet<String> unseen = new HashSet<>();
        HashMap<String, CrystalCounter> amounts = getMaterials();
        HashSet<String> seen = getSeenMaterials();
        for (String item : amounts.keySet()) {
            try {
                if (getMaterialAmount(item) != 0 && !seen.contains(item)) {

                    if (gameData.materials.get(item).getTags().contains("real", false)) {
                        continue;
                    }

                    unseen.add(item);
                }
            } catch (Exception e) {
                throw new Error("Material " + item + " is not found");
            }
        }
        return unseen;
    }

    public HashSet<String> getSeenMaterials() {
        return saveData.seenMaterials;
    }

    public boolean isMaterialNew(String id) {
        return !saveData.seenMaterials.contains(id);
    }

    /**
     * Adding to a set makes repeat calls harmless for the data, but RESOURCE_SEEN is dispatched
     * each time.
     */
    public void markMaterialSeen(String id) {
        saveData.seenMaterials.add(id);
        MessageDispatcher.dispatch("RESOURCE_SEEN", "item_id", id);
    }

    public boolean isQuestUnseen(String id) {
        return !saveData.seenQuests.contains(id);
    }

    public void markSeen(String id) {
        saveData.seenQuests.add(id);
    }

    public Array<TapeData> getFoundTapes() {
        // Builds a new array on each call, in the order the tapes were found; the result is not
        // stored.
        Array<TapeData> tapeDatas = new Array<>();
        for (String id : saveData.foundTapes) {
            tapeDatas.add(gameData.tapes.get(id));
        }
        return tapeDatas;
    }

    /**
     * Only the first find of a tape is stored and announced with TAPE_DISCOVERED.
     */
    public void addFoundTape(String id) {
        if (!saveData.foundTapes.contains(id, false)) {
            saveData.foundTapes.add(id);
            MessageDispatcher.dispatch("TAPE_DISCOVERED", id);
        }
    }

    public boolean isMusicOn() {
        return saveData.isMusicON;
    }

    public boolean isSoundOn() {
        return saveData.isSoundON;
    }

    public boolean isNotificationsOn() {
        return saveData.isNotificatinsON;
    }

    /**
     * The setting is saved through markDirty and pushed to the platform bridge, matching what the
     * constructor does on load.
     */
    public void setNotificationsOn(boolean notificationsOn) {
        this.saveData.isNotificatinsON = notificationsOn;
        MessageDispatcher.getGame().dataSource.markDirty();
        MessageDispatcher.getGame();
        MainGame.platformBridge.setNotificationsOn(notificationsOn);
    }

    /**
     * Sound and music setters store the flag, mark the data source dirty and send their toggle
     * message so audio code can react.
     */
    public void setSoundOn(boolean soundOn) {
        this.saveData.isSoundON = soundOn;
        MessageDispatcher.getGame().dataSource.markDirty();
        MessageDispatcher.sendEmpty("SOUND_TOGGLED");
    }

    public void setMusicOn(boolean musicOn) {
        this.saveData.isMusicON = musicOn;
        MessageDispatcher.getGame().dataSource.markDirty();
        MessageDispatcher.sendEmpty("MUSIC_TOGGLED");
    }

    /**
     * A bot without a name gets a random one from game data on first read, stored in its slot so
     * later reads return the same name.
     */
    public String getBotName(int id) {
        BotConfigVO vo = getBotSlot(id);
        if (vo.name == null) {
            vo.name = gameData.botNames.get(MathUtils.random(0, gameData.botNames.size - 1));
        }
        return vo.name;
    }

    public void setBotName(int id, String name) {
        BotConfigVO vo = getBotSlot(id);
        vo.name = name;
    }

    /**
     * Slots are keyed by the id as a string. A missing slot is created with "build" and "claim"
     * learned and stored, so reading a slot always leaves one in the save.
     */
    public BotConfigVO getBotSlot(int id) {
        if (saveData.botConfigs.get(id + "") == null) {
            BotConfigVO vo = new BotConfigVO();
            vo.learn("build");
            vo.learn("claim");
            saveData.botConfigs.put(id + "", vo);
        }
        return saveData.botConfigs.get(id + "");
    }

    public void setBotAutoClaimStartTime(long botAutoClaimStartTime) {
        saveData.botAutoClaimStartTime = botAutoClaimStartTime;
    }

    public long getBotAutoClaimStartTime() {
        return saveData.botAutoClaimStartTime;
    }

    public OfferVO getCurrentOffer() {
        return gameData.offers.get(saveData.currentOfferId);
    }

    public void startOffer(String currentOfferId) {
        saveData.currentOfferId = currentOfferId;
        MessageDispatcher.sendEmpty("OFFER_PACK_STARTED");
    }

    /**
     * The current offer id is set to "" rather than null.
     */
    public void finishOffer() {
        saveData.currentOfferId = "";
        MessageDispatcher.sendEmpty("OFFER_PACK_FINISHED");
    }

    public void setOfferCooldownStart(String id, long time) {
        saveData.offerCooldownStartTimes.put(id, time);
    }

    public boolean isOfferOnCooldown(String id) {
        return getOfferCooldownRemaining(id) > 0;
    }

    /**
     * The cooldown is in seconds and the start time in milliseconds. Long division by 1000
     * truncates before rounding: a 60 s cooldown started 15500 ms ago leaves (60000 - 15500) /
     * 1000 = 44. After expiry the result goes to zero or below, which isOfferOnCooldown reads as
     * free. An id with a start time must exist in game data offers.
     */
    public int getOfferCooldownRemaining(String id) {
        if (!saveData.offerCooldownStartTimes.containsKey(id)) {
            return 0;
        }
        long startTime = saveData.offerCooldownStartTimes.get(id);
        long currentTime = System.currentTimeMillis();
        int cooldown = gameData.offers.get(id).cooldown;
        long timeSpent = (currentTime - startTime);
        int res = Math.round((cooldown * 1000L - timeSpent) / 1000L);
        return res;
    }

    public long getCurrentTime() {
        return TimeUtils.millis();
    }

    /**
     * Marks the save as up to date at the given time, after offline production was claimed.
     */
    public void setLastUpdate(long time) {
        saveData.lastIngame = time;
    }

    /**
     * The beam effect shown above the top building, set through the "beamEffect" bulk config key;
     * "" when there is none.
     */
    public String getBeamEffectName() {
        String name = saveData.bulkConfig.get("beamEffect");
        return name == null ? "" : name;
    }

    public boolean hasBeamEffect() {
        return !getBeamEffectName().isEmpty();
    }

    public void addPendingItem(String itemId) {
        pendingItemIds.add(itemId);
    }

    public Array<String> getPendingItems() {
        return pendingItemIds;
    }

    /**
     * Removes one matching entry, compared with equals.
     */
    public void removePendingItem(String itemId) {
        pendingItemIds.removeValue(itemId, false);
    }

    /**
     * A plain counter in the save; reset sets it back to zero.
     */
    public void incrementBasicChanceBad() {
        saveData.basicChanceBadChance++;
    }

    public int getBasicChanceBad() {
        return saveData.basicChanceBadChance;
    }

    public void resetBasicChanceBad() {
        saveData.basicChanceBadChance = 0;
    }

    /**
     * Stored in its own preferences file and flushed at once, so the choice is on disk before the
     * save data is.
     */
    public static void setLanguage(String language) {
        Preferences prefs = Gdx.app.getPreferences("DemolisherLang");
        prefs.putString("lang", language);
        prefs.flush();
    }

    /**
     * Takes the language from the loaded resource bundle's locale when the game and bundle exist;
     * otherwise from the "DemolisherLang" preferences, then the "Demolisher" preferences, then the
     * JVM default locale. Country and variant are appended with underscores when present, giving
     * values such as "en_US".
     */
    public static String getLanguage2() {
        String strLanguage;
        if (MessageDispatcher.getGame() != null && MessageDispatcher.getGame().projectManager != null && MessageDispatcher.getGame().projectManager.bundle != null) {
            strLanguage = MessageDispatcher.getGame().projectManager.bundle.getLocale().getLanguage();
            String strCountry = MessageDispatcher.getGame().projectManager.bundle.getLocale().getCountry();
            String strVariant = MessageDispatcher.getGame().projectManager.bundle.getLocale().getVariant();

            if (strCountry != null && strCountry.length() > 0) {
                strLanguage += '_' + strCountry;
            }

            if (strVariant != null && strVariant.length() > 0) {
                strLanguage += '_' + strVariant;
            }
        } else {
            strLanguage = Gdx.app.getPreferences("DemolisherLang").getString("lang", "");
            if (strLanguage == null || strLanguage.equals("")) {
                strLanguage = Gdx.app.getPreferences("Demolisher").getString("lang", "");
            }
            if (strLanguage == null || strLanguage.equals("")) {
                Locale locale = Locale.getDefault();
                strLanguage = locale.getLanguage();
                String strCountry = locale.getCountry();
                String strVariant = locale.getVariant();

                if (strCountry != null && strCountry.length() > 0) {
                    strLanguage += '_' + strCountry;
                }
                if (strVariant != null && strVariant.length() > 0) {
                    strLanguage += '_' + strVariant;
                }
            }
        }

        return strLanguage;
    }

    /**
     * Each product id is stored once.
     */
    public void addPurchasedItem(String productId) {
        if (!isPurchased(productId)) {
            saveData.purchasedItemsIDs.add(productId);
        }
    }

    public boolean isPurchased(String productId) {
        return saveData.purchasedItemsIDs.contains(productId, false);
    }

    public boolean hasPurchases() {
        return saveData.purchasedItemsIDs.size > 0;
    }

    public boolean isIos() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public int getDaysSinceLastSave() {
        // Elapsed milliseconds are converted to days in float and truncated, so 36 hours since the
        // last save gives 1.
        int res = (int) (TimeUtils.timeSinceMillis(saveData.lastSaved) / 1000.0f / 60.0f / 60.0f / 24.0f);
        return res;
    }

    /**
     * Drawn once and saved at once so the group stays fixed across sessions. random(1, 100) is
     * inclusive, so 1 to 49 gives GROUP_A and 50 to 100 gives GROUP_B: 49 against 51 values.
     */
    public String getAbTestGroup() {
        if (saveData.newAbTestGroup == null || saveData.newAbTestGroup.isEmpty()) {
            if ((MathUtils.random(1, 100)) < 50) {
                saveData.newAbTestGroup = "GROUP_A";
            } else {
                saveData.newAbTestGroup = "GROUP_B";
            }
            MessageDispatcher.getGame().dataSource.save();
        }
        return saveData.newAbTestGroup;
    }

    public int getMixPanelBucket() {
        // A negative stored value means no bucket yet; the drawn value from 1 to 100 is stored in
        // the save so later reads return it.
        if (saveData.mixPanel < 0) {
            saveData.mixPanel = MathUtils.random(1, 100);
        }
        return saveData.mixPanel;
    }

    public float getCageChance() {
        // The value is kept as a string in bulkConfig and parsed on each read; when the key is
        // missing the chance is 25.
        return saveData.bulkConfig.get("rewardCageShowProb") == null ? 25 : Float.parseFloat(saveData.bulkConfig.get("rewardCageShowProb"));
    }

    public void setCageChance(float prob) {
        saveData.bulkConfig.put("rewardCageShowProb", String.valueOf(prob));
    }

    public String getUsername() {
        return saveData.playerName;
    }

    public void setPlayerName(String name) {
        saveData.playerName = name;
    }

    public int getPlayerNameChangeCount() {
        return saveData.playerNameChangeCount;
    }

    public void setPlayerNameChangeCount(int count) {
        saveData.playerNameChangeCount = count;
    }

    public float getOfflineFactor() {
        return saveData.allMiningBuildingSpeedMultilier;
    }

    public void setOfflineBoostMultiplier(float m) {
        this.saveData.allMiningBuildingSpeedMultilier = m;
    }


    public String getSupportCaseNumber() {
        return Gdx.app.getPreferences("DemolisherSupport").getString("supportCaseNumber", "");
    }

    /**
     * Keeps four digits of the current millisecond time, dropping the last three: for
     * "1234567890123" the substring(6, 10) is "7890". Two random letters go in front, giving a
     * value such as "QK7890". The number is returned only; setSupportCaseNumber stores it.
     */
    public String generateSupportCaseNumber() {
        String baseNo = String.valueOf(System.currentTimeMillis());
        String letterLessCaseNo = baseNo.substring(baseNo.length() - 6 - 1, baseNo.length() - 2 - 1);
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        String caseNumber = letters[MathUtils.random(letters.length - 1)] + letters[MathUtils.random(letters.length - 1)] + letterLessCaseNo;
        return caseNumber;
    }

    /**
     * Clearing writes "" rather than removing the key, so getSupportCaseNumber reads "" in both
     * cases.
     */
    public void clearSupportCaseNumber() {
        Preferences prefs = Gdx.app.getPreferences("DemolisherSupport");
        prefs.putString("supportCaseNumber", "");
        prefs.flush();
    }

    public void setSupportCaseNumber(String number) {
        Preferences prefs = Gdx.app.getPreferences("DemolisherSupport");
        prefs.putString("supportCaseNumber", number);
        prefs.flush();
    }

    public boolean isCheater() {
        return saveData.isCheater;
    }

    /**
     * The wrong-time counter is cleared along with the flag.
     */
    public void resetCheaterFlags() {
        saveData.wrongTimeCount = 0;
        saveData.isCheater = false;
    }

    /**
     * Reads buildings through the game's gameData rather than this object's saveData, and adds
     * level + 1 for each matching building, deployed or not: levels 0 and 2 sum to 4.
     */
    public int getBuildingLevelSum(String blueprintId) {
        int res = 0;
        for (int i = 0; i < MessageDispatcher.getGame().gameData.getOwnedBuildings().size; i++) {
            BuildingVO buildingVO = MessageDispatcher.getGame().gameData.getOwnedBuildings().get(i);
            if (buildingVO.blueprint.equals(blueprintId)) {
                JsonValue progressData = buildingVO.progressDataDOM;
                res += buildingVO.currentLevel + 1;
            }
        }

        return res;
    }

    /**
     * Each building id is stored at most once, so one removeValue call fully switches it off.
     */
    public void addElectricityBuilding(String buildingId) {
        if (!saveData.swichedElectricityUsingBuildings.contains(buildingId, false)) {
            saveData.swichedElectricityUsingBuildings.add(buildingId);
        }
    }

    public void removeElectricityBuilding(String buildingId) {
        saveData.swichedElectricityUsingBuildings.removeValue(buildingId, false);
    }

    public Array<String> getElectricityBuildings() {
        return saveData.swichedElectricityUsingBuildings;
    }

    public boolean isBuildingActivated(String buildingId) {
        for (String s : saveData.swichedElectricityUsingBuildings) {
            if (buildingId.equals(s))
                return true;
        }
        return false;
    }

    /**
     * No duplicate check here, so an event can be stored more than once; clearEvent removes every
     * copy.
     */
    public void markEventClaimed(int eventId) {
        saveData.eventClaimed.add(eventId);
    }

    public boolean isEventClaimed(int eventId) {
        return saveData.eventClaimed.contains(eventId, false);
    }

    public void addEventParticipated(int eventId) {
        // Participation is de-duplicated; markEventClaimed above is not.
        if (!saveData.eventParticipated.contains(eventId, false)) {
            saveData.eventParticipated.add(eventId);
        }
    }

    public boolean isEventParticipated(int eventId) {
        return saveData.eventParticipated.contains(eventId, false);
    }

    /**
     * The mining panel's level is the player's level: the mine's damage and the upgrade dialog read it.
     */
    public int getPanelLevel() {
        return getCurrentLevel();
    }

    /**
     * Goes through setCurrentLevel, so LEVEL_CHANGED is dispatched as for any level change.
     */
    public void setPanelLevel(int level) {
        setCurrentLevel(level);
    }

    public boolean areSpellsAvailable() {
        return saveData.unlockedSpells.size > 0;
    }

    /**
     * Returns true only the first time a complete discovery is added, so its reward is granted once.
     */
    public boolean addDiscovery(DiscoveryData discoveryData) {
        if (discoveryData == null || !isDiscoveryComplete(discoveryData)
                || saveData.rewardedDiscoveries.contains(discoveryData.getId(), false)) {
            return false;
        }
        saveData.rewardedDiscoveries.add(discoveryData.getId());
        return true;
    }

    /**
     * Adds to the stored count, starting from 0: two calls with 3 and 2 leave 5.
     */
    public void addUse(String id, int count) {
        Integer uses = saveData.itemUses.get(id);
        saveData.itemUses.put(id, (uses == null ? 0 : uses) + count);
    }

    /**
     * iOS cannot ask for a new sign-in from inside the app.
     */
    public boolean canSignIn() {
        return !isIos();
    }

    public int getGameMode() {
        return saveData.gameMode;
    }

    public boolean isBeta() {
        return saveData.beta;
    }

    /**
     * When set, sell dialogs start at one item instead of the whole stock.
     */
    public boolean isUnlimited() {
        return saveData.singleSellMode;
    }

    /**
     * A material stays locked until the player has seen it.
     */
    public boolean isLocked(String id) {
        // Same test as isMaterialNew: a material is locked exactly while it is new.
        return !saveData.seenMaterials.contains(id);
    }

    /**
     * Unlocked quests that are complete.
     */
    public int getCompletedQuestCount() {
        int count = 0;
        // Only quests that have an entry in the unlock map are looked at, so a complete quest
        // never unlocked is not counted.
        for (String questId : saveData.questUnlockMap.keySet()) {
            if (isQuestUnlocked(questId) && isQuestComplete(questId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unlocked quests, not yet complete, that the player has not seen.
     */
    public Array<String> getPendingQuests() {
        Array<String> pending = new Array<>();
        for (String questId : saveData.questUnlockMap.keySet()) {
            if (isQuestUnlocked(questId) && !isQuestComplete(questId) && isQuestUnseen(questId)) {
                pending.add(questId);
            }
        }
        return pending;
    }

    /**
     * The index of the next price of a blueprint: how many are built, capped at its last price.
     */
    public int getPriceLevel(String blueprintId) {
        // The result never exceeds the last price index: with 4 prices and 6 deployed buildings it
        // returns 3. A blueprint with an empty price list gives -1 when none are deployed.
        int last = gameData.buildingData.blueprints.get(blueprintId).prices.size - 1;
        return Math.min(countBuildings(blueprintId, true), last);
    }

    public boolean hasInvitedFriend() {
        // Only the presence of the key is checked; its value is not read.
        return saveData.bulkConfig.containsKey("TUTORIAL_INVITE_REWARD_RECEIVED");
    }

    public void increaseLevel(int levels) {
        setCurrentLevel(getCurrentLevel() + levels);
    }

    /**
     * The free chest may be asked for again once its timer has run out.
     */
    public boolean isChestAskAvailable() {
        // The timer's presence in the shared scheduler is the only state; no separate flag is
        // kept.
        return !getScheduler().hasTimer("chestAskTimer");
    }

    public void clearEvent(int eventId) {
        // removeValue returns true while it finds a copy, so the empty loop repeats until every
        // duplicate left by markEventClaimed is gone.
        while (saveData.eventClaimed.removeValue(eventId, false)) {
        }
    }

    /**
     * Remembers the highest level a guild member has claimed with.
     */
    public void recordClaim(String member, int level) {
        // Keeps the highest level per member: a claim at 3 followed by one at 2 leaves 3.
        Integer last = saveData.guildClaims.get(member);
        if (last == null || last < level) {
            saveData.guildClaims.put(member, level);
        }
    }

    public void selectSegment(int segmentIndex) {
        saveData.selectedSegment = segmentIndex;
    }

    public void setIntroStep(String step) {
        saveData.introStep = step;
    }

    /**
     * A short description of the player sent along with a support report.
     */
    public String getPlayerInfo() {
        return "name: " + getUsername() + ", level: " + getCurrentLevel() + ", segment: " + getMineData().currentSegment
                + ", version: " + saveData.dataVersion + ", ios: " + isIos();
    }

    /**
     * Stops the world's scene systems while a header dialog is open; the stage still acts and
     * everything is still drawn, so the dialog itself works. (MainGame.paused is the app's own
     * pause, which draws nothing.)
     */
    public void pause() {
        MessageDispatcher.getGame().gameWorld.timeScale = 0;
    }

    public void resume() {
        // Sets the world's time scale back to normal speed, undoing pause.
        MessageDispatcher.getGame().gameWorld.timeScale = 1;
    }
}
