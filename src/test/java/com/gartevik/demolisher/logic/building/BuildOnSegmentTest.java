/*
 * Runs a single building job against the game that BuildingJobsTest prepares, reusing that class's
 * setup, its static game field and its helpers. The camera jumps to mine segment 20. The test
 * presses the build button on the first card of the open building list and checks that the new
 * owned building is a mining station. It then finishes that station's deployment at once and waits
 * until it is deployed.
 */
package com.gartevik.demolisher.logic.building;

import static com.gartevik.demolisher.desktop.DesktopGame.*;
import static com.gartevik.demolisher.logic.building.BuildingJobsTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 18 on an empty mine segment, from a game whose camera has not been to the rooftop. */
public class BuildOnSegmentTest {

    @BeforeClass
    public static void start() throws Exception {
        // Gives this class the same started and restarted game, with every building already
        // deployed, that the job 18 to 35 tests use.
        BuildingJobsTest.start();
    }

    @Test
    public void j18_buildOnEmptySegment() throws Exception {
        int count = call(() -> game.gameData.getOwnedBuildings().size);
        run(() -> game.sceneLoader.getSystem(CameraModeSystem.class).jumpToSegment(20));
        frames(20);
        CompositeActor item = call(() -> {
            Table list = field(game.getGameLogic().getDialog(), "list");
            return (CompositeActor) list.getChildren().get(0);
        });
        click(item.getItem("buildBtn"));
        // A build shows only as one more owned building, so the count is compared against the
        // value read before the click; peek() on the libGDX Array then returns the newest entry.
        waitUntil(() -> game.gameData.getOwnedBuildings().size == count + 1, 20);
        BuildingVO built = call(() -> game.gameData.getOwnedBuildings().peek());
        assertEquals("mining_station", built.blueprint);
        // It takes the lowest free segment, as BuildingBlueprintItem asks the layout for one.
        finishNow(script(built.segmentIndex));
        waitUntil(() -> built.isDeployed, 10);
    }
}
