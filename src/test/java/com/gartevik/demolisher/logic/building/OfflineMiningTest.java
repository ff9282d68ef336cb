package com.gartevik.demolisher.logic.building;

import static com.gartevik.demolisher.desktop.DesktopGame.*;
import static org.junit.Assert.*;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.logic.building.scripts.MiningBuildingScript;

import org.junit.Test;

/** Job 24: a mining station catches up the hour the player was away when the game starts. */
public class OfflineMiningTest {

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
            save.lastIngame = System.currentTimeMillis() - 3600_000L;
            save.lastSaved = save.lastIngame;
        });
        MiningBuildingScript station = call(() -> (MiningBuildingScript) game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById("mining_station").first());
        // The hour away fills the station's storage (up to its capacity), far beyond the unit or
        // two it mines in the first second online.
        waitUntil(() -> station.getGains().size() > 0, 10);
        int held = call(() -> {
            int sum = 0;
            for (com.gartevik.demolisher.data.crystal.CrystalCounter c : station.getGains().values()) sum += c.getCount();
            return sum;
        });
        assertTrue(held >= 100);
        assertTrue(held <= 200);
        run(station::claim);
        waitUntil(() -> station.getGains().isEmpty(), 5);
    }
}
