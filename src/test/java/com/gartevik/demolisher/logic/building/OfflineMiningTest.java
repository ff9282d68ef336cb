/*
 * Checks that starting the game from a prepared save catches up what buildings produced while the
 * save was away. Each test builds its save through startWith and pushes the universal scheduler's
 * private clock back by the same span through schedulerBehind. It then fetches the building
 * scripts from the BuildingManager and asserts on their stored output. Reads go through call and
 * actions through run, and waitUntil polls a condition up to a limit, because the catch-up lands
 * after startup and not at once.
 */
package com.gartevik.demolisher.logic.building;

import static com.gartevik.demolisher.desktop.DesktopGame.*;
import static org.junit.Assert.*;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.logic.building.scripts.MiningBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.OilBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.SolarBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.WaterCollectorBuildingScript;
import com.gartevik.demolisher.util.timer.TimerScheduler;

import org.junit.Test;

/** Offline catch-up when the game starts: what buildings made while the player was away. */
public class OfflineMiningTest {

    /** The scheduler of a save written the given seconds ago: its clock stopped then. */
    private static TimerScheduler schedulerBehind(int seconds) {
        // A fresh scheduler's cursorTime is read and lowered by the given seconds, so 3600 puts
        // its clock one hour back and the scheduler has that hour to replay.
        TimerScheduler scheduler = new TimerScheduler();
        try {
            java.lang.reflect.Field cursor = TimerScheduler.class.getDeclaredField("cursorTime");
            cursor.setAccessible(true);
            cursor.set(scheduler, cursor.getDouble(scheduler) - seconds);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return scheduler;
    }

    @Test
    public void stationMinedWhileAway() throws Exception {
        MainGame game = startWith(save -> {
            save.tutorialState = 5;
            save.mineData.currentSegment = 10;
            BuildingVO station = new BuildingVO("mining_station");
            station.isDeployed = true;
            station.segmentIndex = 1;
            station.uID = "station";
            save.ownedBuildings.add(station);
            // 3600_000 ms is the same hour as schedulerBehind(3600), so the save's wall-clock
            // stamps and the scheduler clock agree on the gap.
            save.lastIngame = System.currentTimeMillis() - 3600_000L;
            save.lastSaved = save.lastIngame;
            save.universalScheduler = schedulerBehind(3600);
        });
        // The save holds a single station, so first() is that building's script.
        MiningBuildingScript station = call(() -> (MiningBuildingScript) game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById("mining_station").first());
        // The hour away fills the station's storage (up to its capacity), far beyond the unit or
        // two it mines in the first second online.
        waitUntil(() -> station.getGains().size() > 0, 10);
        int held = call(() -> {
            int sum = 0;
            // Gains are summed over every crystal counter, since the station may hold more than
            // one kind.
            for (com.gartevik.demolisher.data.crystal.CrystalCounter c : station.getGains().values()) sum += c.getCount();
            return sum;
        });
        // A floor of 100 rules out the few units of a fresh start, and a ceiling of 200 catches a
        // catch-up that ignored the storage cap.
        assertTrue(held >= 100);
        assertTrue(held <= 200);
        // Claiming should empty the gains, which is polled because the effect may not be visible
        // at once.
        run(station::claim);
        waitUntil(() -> station.getGains().isEmpty(), 5);
    }

    /** Jobs 26 and 31: the scheduler's clock, two hours behind, catches up the oil pump and the hourly rain. */
    @Test
    public void oilAndRainCaughtUpWhileAway() throws Exception {
        MainGame game = startWith(save -> {
            save.tutorialState = 5;
            save.mineData.currentSegment = 10;
            // The solar plant powers the pump on a segment of the oil zone (72-83) whose rock holds oil.
            String[] owned = {"solar_building", "water_collector_building", "oil-building"};
            // The progress objects sit at the same indexes as the ids in owned, so each building
            // gets progress data of its own type.
            com.badlogic.gdx.utils.Json.Serializable[] progress = {new SolarBuildingScript.ProgressData(),
                    new WaterCollectorBuildingScript.WaterCollectorProgress(), new OilBuildingScript.OilProgress()};
            for (int i = 0; i < owned.length; i++) {
                BuildingVO vo = new BuildingVO(owned[i]);
                vo.isDeployed = true;
                // Only the pump (index 2) is placed on segment 75, inside the oil zone; the other
                // two sit on segment 0.
                vo.segmentIndex = i == 2 ? 75 : 0;
                vo.uID = owned[i];
                vo.progressData = progress[i];
                save.ownedBuildings.add(vo);
            }
            // Here no lastIngame is set, so the catch-up rests on the scheduler clock alone; 7200
            // s at one barrel per 50 s would be 144 barrels without the cap.
            save.universalScheduler = schedulerBehind(7200);
        });
        OilBuildingScript pump = call(() -> (OilBuildingScript) game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById("oil-building").first());
        WaterCollectorBuildingScript collector = call(() -> (WaterCollectorBuildingScript) game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById("water_collector_building").first());
        // isCaughtUp turns true once the scheduler has replayed the two hours, and only then are
        // the counts final.
        waitUntil(() -> game.gameData.getScheduler().isCaughtUp(), 20);
        // A barrel every 50 s fills the pump to its volume (10); the hour's rain fills the collector (20).
        assertEquals(10, (int) call(() -> pump.getSelectedIndex()));
        assertEquals(20, (int) call(() -> collector.getSelectedIndex()));
        // Full, the pump waits; its Claim takes the ten barrels and starts it again.
        assertFalse(call(() -> game.gameData.getScheduler().hasTimer(pump.productionId)));
        // The Claim goes through the pump's dialog button, the same path a player's tap takes, not
        // a direct script call.
        run(() -> ((com.gartevik.demolisher.ui.dialogs.buildings.OilBuildingDialog) pump.getBuildingDialog()).onButtonClicked("Claim"));
        assertEquals(10, (int) call(() -> game.gameData.getMaterialAmount("oil-barell")));
        assertTrue(call(() -> game.gameData.getScheduler().hasTimer(pump.productionId)));
    }
}
