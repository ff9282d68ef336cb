package com.gartevik.demolisher.logic;

import static com.gartevik.demolisher.desktop.DesktopGame.call;
import static com.gartevik.demolisher.desktop.DesktopGame.frames;
import static com.gartevik.demolisher.desktop.DesktopGame.run;
import static com.gartevik.demolisher.desktop.DesktopGame.tap;
import static com.gartevik.demolisher.desktop.DesktopGame.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem.ViewMode;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The mine's jobs from the game screen of a player past the tutorial: navigating, the elevator,
 * the zone selector, mining, bosses, the panel upgrade, spells and the desktop debug keys.
 */
public class MineJobsTest {
    private static final String[] SPELLS = {"mining-laser", "disposable-bots", "pumper-bot", "repair-bot",
            "fire-cannon", "ice-cannon", "gold-cannon", "nano-cloud", "miracle-gas", "electric-charge-fall",
            "electric-zap", "green-laser", "electricity-laser", "bomb"};

    private static MainGame game;
    private static final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        game = DesktopGame.startWith(save -> {
            save.tutorialState = 5;
            save.currentLevel = 14;
            save.cash.addCrystals(1000000);
            save.unlockedSpells.add("mining-laser");
            save.spellSlots[0] = "mining-laser";
            for (String material : new String[]{"battery", "emerald-jew", "graphite"}) {
                CrystalCounter count = new CrystalCounter();
                count.addCrystals(100);
                save.materials.put(material, count);
            }
        });
        run(() -> MessageDispatcher.register(new MessageObserver() {
            @Override
            public String[] getMessages() {
                return new String[]{"MODE_TARGETED", "BLOCK_DMG", "BLOCK_DESTROYED", "LOOT_DROPPED", "SEGMENT_CLEARED",
                        "SPELL_COOLDOWN_STARTED", "LEVEL_CHANGED", "SPELL_UNLOCKED", "SPELL_UPGRADE_BTN_CLICKED"};
            }

            @Override
            public void onMessage(String message, Object data) {
                messages.add(message);
            }

            @Override
            public MessageMode[] getModes() {
                return new MessageMode[0];
            }
        }));
    }

    private static SaveData save() throws Exception {
        return DesktopGame.field(game.gameData, "saveData");
    }

    private static CompositeActor hudItem(String... path) throws Exception {
        return call(() -> {
            CompositeActor item = game.getGameScreen().hud.rootActor;
            for (String name : path) item = item.getItem(name, CompositeActor.class);
            return item;
        });
    }

    private static void settle(ViewMode mode) throws Exception {
        waitUntil(() -> game.getGameScreen().mapView.getMode() == mode, 20);
        frames(20);
    }

    private static void toSurface() throws Exception {
        run(() -> game.getGameScreen().mapView.moveToSurface(0.1f));
        settle(ViewMode.CROSSROAD);
    }

    private static void toMine() throws Exception {
        if (call(() -> game.getGameScreen().mapView.getMode()) == ViewMode.MINE) return;
        tap(hudItem("crossroadBottomUI", "goDownBtn"));
        settle(ViewMode.MINE);
    }

    private static void tapAt(CompositeActor actor, float fx, float fy) throws Exception {
        run(() -> {
            com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(
                    new com.badlogic.gdx.math.Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
            actor.getStage().stageToScreenCoordinates(point);
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    private static void swipe(int fromY, int toY) throws Exception {
        run(() -> {
            int x = Gdx.graphics.getWidth() / 2;
            Gdx.input.getInputProcessor().touchDown(x, fromY, 0, 0);
            Gdx.input.getInputProcessor().touchDragged(x, (fromY + toY) / 2, 0);
            Gdx.input.getInputProcessor().touchUp(x, toY, 0, 0);
        });
    }

    @Test
    public void theDownButtonAndSwipesMoveTheCameraBetweenSurfaceAndMine() throws Exception {
        toSurface();
        tap(hudItem("crossroadBottomUI", "goDownBtn"));
        settle(ViewMode.MINE);
        assertTrue(call(() -> game.getCamera().y) < 0);

        int swipes = save().swipeUsed;
        int height = call(() -> Gdx.graphics.getHeight());
        swipe(height / 4, height * 3 / 4);
        settle(ViewMode.CROSSROAD);
        assertEquals(100f, call(() -> game.getCamera().y), 0.01f);

        swipe(height * 3 / 4, height / 4);
        settle(ViewMode.MINE);
        assertEquals(swipes + 2, save().swipeUsed);
    }

    @Test
    public void theElevatorRidesFromTheMineToTheSurface() throws Exception {
        toMine();
        int rides = call(() -> save().elevatorUsed);
        // the left half: the building lift, slid out to the right, still covers the panel's right edge
        tapAt(hudItem("distance", "up"), 0.25f, 0.5f);
        settle(ViewMode.CROSSROAD);
        assertTrue(call(() -> save().elevatorUsed) > rides);
    }
}
