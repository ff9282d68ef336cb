/*
 * Carries the whole persisted game state as public fields that SaveManager turns into JSON and
 * back; a blank instance gets its starting content only through initialize(). Most collections are
 * created at declaration, while crystals and universalScheduler start null and initialize() does
 * not set them either.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.util.timer.TimerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The persisted player save, written as JSON by SaveManager. Collections start empty so that a
 * save written before a field existed still loads.
 */
public class SaveData {

    /**
     * userId, playerName, roofItem and newAbTestGroup have no initializer and stay null until
     * assigned; initialize() sets none of them.
     */
    public String userId;
    public int seed;
    public int dataVersion;
    /**
     * Both timestamps are milliseconds since the epoch, as System.currentTimeMillis returns them.
     */
    public long lastSaved;
    public long lastIngame;
    public boolean introShown;
    public int tutorialState;
    public int currentLevel;

    /**
     * Created with the instance, so even a blank save has an empty mine, block and cash counter.
     */
    public MineData mineData = new MineData();
    public CurrentBlockVO currentBlock = new CurrentBlockVO();
    public CrystalCounter cash = new CrystalCounter();
    /**
     * No initializer: stays null after construction and after initialize().
     */
    public CrystalCounter crystals;
    public HashMap<String, CrystalCounter> materials = new HashMap<>();
    public Array<BuildingVO> ownedBuildings = new Array<>();
    /**
     * Old numeric chest codes, turned into chestsConfig by ChestMigration.
     */
    public Array<Integer> chests = new Array<>();
    public Array<ChestVO> chestsConfig = new Array<>();
    public TimerScheduler universalScheduler;

    public ArrayList<String> learnedRecipeItems = new ArrayList<>();
    public Array<String> learnedChemicalItems = new Array<>();
    public Array<String> hiddenRecipiesUnlockMap = new Array<>();
    public Array<String> featureUnlockMap = new Array<>();
    public Array<String> explorables = new Array<>();
    public HashMap<String, Boolean> triggerCalled = new HashMap<>();
    public HashMap<String, Integer> questProgressMap = new HashMap<>();
    public HashMap<String, String> questStringProgressMap = new HashMap<>();
    public HashMap<String, Boolean> questUnlockMap = new HashMap<>();
    public HashSet<String> seenMaterials = new HashSet<>();
    public HashSet<String> seenQuests = new HashSet<>();
    public Array<String> foundTapes = new Array<>();
    public String roofItem;

    /**
     * Fixed four slots indexed 0 to 3. Empty slots hold null, and initialize() fills only index 1.
     */
    public String[] spellSlots = new String[4];
    public Array<String> unlockedSpells = new Array<>();
    public int spellPoints;

    public HashMap<String, BotConfigVO> botConfigs = new HashMap<>();
    public long botAutoClaimStartTime;
    /**
     * Starts as the empty string rather than null.
     */
    public String currentOfferId = "";
    public HashMap<String, Long> offerCooldownStartTimes = new HashMap<>();
    public Array<String> purchasedItemsIDs = new Array<>();
    public Array<String> swichedElectricityUsingBuildings = new Array<>();
    public Array<Integer> eventClaimed = new Array<>();
    public Array<Integer> eventParticipated = new Array<>();
    public Array<Integer> removedExpeditionBuildingSegments = new Array<>();
    public HashMap<String, String> bulkConfig = new HashMap<>();

    /**
     * Sound, music and notifications default to on for a new save and for an older save that lacks
     * these keys.
     */
    public boolean isMusicON = true;
    public boolean isSoundON = true;
    public boolean isNotificatinsON = true;
    public String playerName;
    public int playerNameChangeCount;
    public float allMiningBuildingSpeedMultilier = 1;
    public int basicChanceBadChance;
    public String newAbTestGroup;
    /**
     * Below 0 until PlayerData draws the player's 1..100 bucket.
     */
    public int mixPanel = -1;
    public float overallGameplayTime;
    public int swipeUsed;
    public int elevatorUsed;
    public int expeditionTimeCount;
    public int wrongTimeCount;
    public boolean isCheater;
    public Array<String> rewardedDiscoveries = new Array<>();
    public HashMap<String, Integer> itemUses = new HashMap<>();
    public int gameMode;
    public boolean beta;
    public boolean singleSellMode;
    public HashMap<String, Integer> guildClaims = new HashMap<>();
    public int selectedSegment;
    public String introStep = "";

    /**
     * Sets up a new game: a fresh world seed, the current data version, so the migrations written
     * for older saves do not run on it, the main floor, whose building gives the first bot, and the
     * mining laser in the second slot, which the tutorial points the player at.
     */
    public void initialize() {
        // Call once on a blank instance. A second call appends another main floor and another
        // mining-laser entry, because nothing checks for them.
        BuildingVO mainFloor = new BuildingVO("main_floor");
        mainFloor.isDeployed = true;
        ownedBuildings.add(mainFloor);
        unlockedSpells.add("mining-laser");
        spellSlots[1] = "mining-laser";
        // The range is inclusive at both ends, so the seed is at least 1 and below
        // Integer.MAX_VALUE.
        seed = MathUtils.random(1, Integer.MAX_VALUE - 1);
        dataVersion = 4;
        // One timestamp feeds both fields, so a new save starts with no gap between lastSaved and
        // lastIngame.
        long now = System.currentTimeMillis();
        lastSaved = now;
        lastIngame = now;
    }
}
