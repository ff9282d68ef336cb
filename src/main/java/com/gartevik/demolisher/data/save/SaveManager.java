/*
 * Loads, migrates, encrypts and writes the game state, plus a separate log state, through two
 * libGDX Preferences stores. The constructor sets JSON to pass crystal counters through their own
 * write and read. It then loads the save in order (decrypt, text migration, parse, object
 * migration, segment fix, clock check), then the logs. update is fed frame time and saves every
 * fullSaveInterval seconds, but only after markDirty. save, restore and saveRaw write at once, and
 * saveRaw also blocks every later save().
 */
package com.gartevik.demolisher.data.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.LogData;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.util.AesCrypto;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.RandomSeeds;

import java.nio.charset.Charset;

public class SaveManager {


    /**
     * seconds to save full save:
     */
    public static float fullSaveInterval = 25;
    /**
     * seconds to save logs:
     */

    public static float logSaveInterval = 5;
    public Preferences prefsFile;
    private Json json;
    SaveData saveData;
    LogData logData;
    private final String prefsKey = "Demolisher Preferences";
    private final String logsKey = "Demolisher Logs";
    private Preferences logsFile;

    private final MainGame game;
    private RandomSeeds sessionTracker;
    private RandomSeeds buildingTracker;
    private RandomSeeds resourceTracker;
    private RandomSeeds upgradeTracker;
    @SuppressWarnings("unused")
	private RandomSeeds expeditionTracker;
    /**
     * Set by markDirty and setConfig and cleared by save; the periodic check writes only while it
     * is set.
     */
    private boolean dirty;
    /**
     * fullSaveTimer counts seconds since the last save or periodic check and is folded into
     * overallGameplayTime; logSaveTimer only paces the saved-games message.
     */
    private float fullSaveTimer = 0, logSaveTimer = 0;
	private SaveMigrator migrator;
    private CaveSegmentFixer segmentFixer;
    /**
     * Set by saveRaw; once true, save() writes nothing for the rest of this instance's life.
     */
    private boolean finalized = false;
    /**
     * Raised by sync and cleared when update sends SAVED_GAMES_SAVE, so several sync calls within
     * one interval give one message.
     */
    public boolean savedGamesPending = false;

    public SaveManager(MainGame game) {
        this.game = game;

        json = new Json();
        // Crystal lists in SaveData are read as CrystalCounter, and each counter writes and reads
        // only its visible count.
        json.setElementType(SaveData.class, "crystals", CrystalCounter.class);
        json.setSerializer(CrystalCounter.class, new Json.Serializer<CrystalCounter>() {
            @Override
            public void write(Json json, CrystalCounter object, Class knownType) {
                object.write(json);
            }

            @Override
            public CrystalCounter read(Json json, JsonValue jsonData, Class type) {
                CrystalCounter counter = new CrystalCounter();
                counter.read(json, jsonData);
                return counter;
            }
        });

        prefsFile = Gdx.app.getPreferences("Demolisher");
        logsFile = Gdx.app.getPreferences("DemolisherLogs");

        json.setElementType(SaveData.class, "crystals", CrystalCounter.class);
        json.setSerializer(CrystalCounter.class, new Json.Serializer<CrystalCounter>() {
            @Override
            public void write(Json json, CrystalCounter object, Class knownType) {
                object.write(json);
            }

            @Override
            public CrystalCounter read(Json json, JsonValue jsonData, Class type) {
                CrystalCounter counter = new CrystalCounter();
                counter.read(json, jsonData);
                return counter;
            }
        });

        migrator = new SaveMigrator();
        segmentFixer = new CaveSegmentFixer(game);
        loadSaveData();
        loadLogData();
        initTrackers();
    }


    private void initTrackers() {
        sessionTracker = new RandomSeeds();
        buildingTracker = new RandomSeeds();
        resourceTracker = new RandomSeeds();
        expeditionTracker = new RandomSeeds();
        upgradeTracker = new RandomSeeds();
    }


    private void loadSaveData() {
        String data = prefsFile.getString(prefsKey);

        // If decryption throws, the stored string goes on to parsing unchanged.
        try {
            data = AesCrypto.decrypt(data);
        } catch (Exception ignored) {

        }

        // Fields no longer in SaveData are skipped rather than failing the load; the text is
        // migrated to the current layout before parsing.
        json.setIgnoreUnknownFields(true);
        saveData = json.fromJson(SaveData.class, migrator.migrateJson(data));

        if (saveData == null) {
            saveData = new SaveData();
            saveData.initialize();
        }

        // Object migration runs after parsing; only a raised dataVersion marks the state dirty, so
        // the next periodic check writes it.
        if (migrator.migrate(saveData)) {
            markDirty();
        }
        segmentFixer.migrate(saveData);

        // a save time ahead of the device clock counts as a clock change
        Long mtd = saveData.lastSaved - System.currentTimeMillis();
        if (mtd > 0) {
            // Example: a save stamped 45 minutes ahead gives 2,700,000 ms, 45 whole minutes, above
            // 30, so the count rises; up to 30 minutes ahead is tolerated.
            if ((mtd / 1000 / 60) > 30) {
                saveData.wrongTimeCount++;
            }
            if (saveData.wrongTimeCount >= 2) {
                saveData.isCheater = true;
            }
        }

        onDataLoaded();
    }

    private void onDataLoaded() {
    }

    /**
     * A log parse error is printed and the logs start over from a new LogData; logs are stored as
     * plain JSON, so nothing is decrypted here.
     */
    private void loadLogData() {
        String data = logsFile.getString(logsKey);
        try {
            logData = json.fromJson(LogData.class, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (logData == null) {
            logData = new LogData();
            logData.initialize();
        }
    }


    /**
     * Writes the encrypted save and the plain-text logs, clears dirty, then reports play
     * statistics when an analytics listener exists.
     */
    public void save() {
        // Nothing is written after saveRaw() or before the intro has been shown.
        if (finalized) return;

        if (!saveData.introShown) return;

        long now = TimeUtils.millis();
        saveData.lastSaved = now;
        // Until the scheduler has caught up, the time away is still to be mined offline.
        if (GameScreen.screenType == MessageMode.GAME && game.gameData.getScheduler().isCaughtUp()) {
            saveData.lastIngame = now;
        }
        // fullSaveTimer holds the seconds since the last save or periodic check, so each second
        // is added once. Time that passes while save() returns early is never added.
        saveData.overallGameplayTime += fullSaveTimer;
        fullSaveTimer = 0;

        String data = json.toJson(saveData);

        try {
            // If encryption throws, the plain JSON is stored instead.
            data = AesCrypto.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefsFile.putString(prefsKey, data);
        prefsFile.flush();
        dirty = false;

        data = json.toJson(logData);
        logsFile.putString(logsKey, data);
        logsFile.flush();

        dirty = false;

        if (AnalyticsListener.getInstance() == null) {
            Log2.log("AnalyticsManager");
        } else {
            AnalyticsListener.getInstance().sendEventValue("OVERALL_GAMPLAY_TIME", saveData.overallGameplayTime + "");
            AnalyticsListener.getInstance().sendEventValue("ELEVATOR_USAGE_PERCENT", game.gameData.getElevatorUsagePercent() + "");
            AnalyticsListener.getInstance().sendEventValue("SWIPE_USAGE_PERCENT", game.gameData.getSwipeUsagePercent() + "");
            AnalyticsListener.getInstance().sendEventValue("EXPEDITION_TIME_COUNT", saveData.expeditionTimeCount + "");
        }

        Log2.log("DATA FORCE SAVED");
    }

    /**
     * Returns the same encrypted form save() stores, as UTF-8 bytes, without writing anything or
     * touching the timers.
     */
    public byte[] toBytes() {
        String data = json.toJson(saveData);

        try {
            data = AesCrypto.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data.getBytes(Charset.forName("UTF-8"));
    }

    public void markDirty() {
        dirty = true;
    }

    public SaveData getSaveData() {
        return saveData;
    }

    public LogData getLogData() {
        return logData;
    }

    public void update(float delta) {
        fullSaveTimer += delta;
        logSaveTimer += delta;

        // The periodic save writes only when something changed; the timer resets either way.
        if (fullSaveTimer >= fullSaveInterval) {
            // Either branch adds the elapsed seconds to overallGameplayTime once: save() does it
            // itself, and the else branch adds them directly.
            if (dirty) save();
            else saveData.overallGameplayTime += fullSaveTimer;
            fullSaveTimer = 0;
        }

        // Every logSaveInterval seconds a pending sync becomes one SAVED_GAMES_SAVE message; the
        // log data itself is written only by save and saveRaw.
        if (logSaveTimer >= logSaveInterval) {
            logSaveTimer = 0;

            if (savedGamesPending) {
                MessageDispatcher.sendEmpty("SAVED_GAMES_SAVE");
                savedGamesPending = false;
            }
        }
    }

    public String getConfig(String key) {
        return saveData.bulkConfig.get(key);
    }

    /**
     * Only a stored text equal to true, ignoring case, gives true; anything else, including no
     * value, gives false.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(saveData.bulkConfig.get(key));
    }

    /**
     * A missing key returns defVal, a missing config map returns 0 whatever the default, and a
     * stored value that is not a number makes parseFloat throw.
     */
    public Float getConfigFloat(String key, Float defVal) {

        if (saveData.bulkConfig != null) {
            if (saveData.bulkConfig.containsKey(key)) {
                defVal = Float.parseFloat(saveData.bulkConfig.get(key));
            }

        } else {
            defVal = 0f;
        }

        return defVal;
    }

    /**
     * Restarts the save cycle: both timers start over and the whole state is written now.
     */
    public void restore() {
        fullSaveTimer = 0;
        logSaveTimer = 0;
        markDirty();
        save();
    }

    public boolean contains(String key) {
        return saveData.bulkConfig.containsKey(key);
    }

    /**
     * Every change marks the state dirty, so it is written at the next periodic check, up to
     * fullSaveInterval seconds later.
     */
    public void setConfig(String key, String value) {
        saveData.bulkConfig.put(key, value);
        markDirty();
    }

    /**
     * Stores the given text exactly as passed, with no encryption, then the logs, and sets
     * finalized so no later save() can overwrite it.
     */
    public void saveRaw(String data) {
        finalized = true;
        prefsFile.putString(prefsKey, data);
        prefsFile.flush();


        data = json.toJson(logData);
        logsFile.putString(logsKey, data);
        logsFile.flush();
    }

    public String toJson() {
        return json.toJson(saveData);
    }

    /**
     * Only raises a flag; the message goes out from update at the next log-interval tick.
     */
    public void sync() {
        savedGamesPending = true;
    }
}
