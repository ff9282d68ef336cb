/*
 * Shared helpers for the shop and warehouse tests. start must run first: it boots the game through
 * DesktopGame, sets the game field and begins recording selected outgoing messages in sent. Tests
 * then drive the UI and read state through DesktopGame.run and DesktopGame.call instead of
 * touching the game directly. openShop and openWarehouse each close all dialogs, tap a HUD button
 * and wait for the dialog before a test looks for its items. slot, listed and selectTab reach
 * warehouse dialog fields by name through DesktopGame.field.
 */
package com.gartevik.demolisher.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.ui.tabs.TabGroup;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.gartevik.demolisher.actorscripts.MaterialSlotScript;
import java.util.HashMap;

import java.util.ArrayList;
import java.util.List;


/** The running game and the touches, lookups and host answers the shop and warehouse tests share. */
abstract class ShopTestBase {
    /**
     * Set by start. Every helper except count and item reads it, so they fail while start has not
     * run.
     */
    static MainGame game;
    /**
     * Nothing in this class clears it, so entries from earlier steps stay. A message M with String
     * payload p is stored as "M p"; with any other payload, just "M".
     */
    static final List<String> sent = new ArrayList<>();

    static CrystalCounter count(int n) {
        CrystalCounter c = new CrystalCounter();
        c.addCrystals(n);
        return c;
    }

    /** Starts the game on the save the setup shapes and records the messages the game sends out. */
    static void start(java.util.function.Consumer<com.gartevik.demolisher.data.vo.SaveData> setup) throws Exception {
        game = DesktopGame.startWith(save -> {
            // Set before setup runs, so a setup may still give the tutorial state another value.
            save.tutorialState = 5;
            setup.accept(save);
        });
        // Registered only after startWith returns, so messages dispatched before this point never
        // reach sent.
        DesktopGame.run(() -> MessageDispatcher.register(new MessageObserver() {
            public String[] getMessages() {
                // Only these names are recorded. A host call that uses one of them is recorded
                // too, since it goes through the same dispatcher.
                return new String[]{"PURCHASE_PRODUCT", "WATCH_VIDEO_CHEST", "ITEM_SOLD", "RESOURCE_SEEN",
                        "WAREHOUSE_DIALOG_SHOWN", "VOX_PLAYBACK_STARTED", "CHEST_AMOUNT_CHANGED", "OFFER_PACK_STARTED"};
            }

            public void onMessage(String message, Object payload) {
                sent.add(message + (payload instanceof String ? " " + payload : ""));
            }

            public MessageMode[] getModes() {
                return new MessageMode[0];
            }
        }));
        DesktopGame.frames(10);
    }

    /** A message of the host (billing, ads, remote config, stats), on the game's thread as the host sends it. */
    static void host(String message, Object payload) throws Exception {
        DesktopGame.run(() -> MessageDispatcher.dispatch(message, payload));
    }

    static void openShop() throws Exception {
        // Closes any dialog an earlier step left open before the HUD button is tapped.
        DesktopGame.run(() -> game.dialogManager.closeAllDialogs());
        tap(game.getGameScreen().hud.getUiItem("shopBtn"));
        // Waits for the dialog's shown flag, then lets 40 more frames pass before the test looks
        // up or taps its items.
        DesktopGame.waitUntil(() -> game.dialogManager.shopDialog.shown, 10);
        DesktopGame.frames(40);
    }

    /** Scrolls the shop's list so the actor shows. */
    static void scrollTo(Actor actor) throws Exception {
        DesktopGame.run(() -> {
            // Climbs from the actor to the first ancestor whose parent is a Table held by a
            // ScrollPane. If no ancestor fits, the loop ends and nothing scrolls.
            for (Actor a = actor; a != null; a = a.getParent()) {
                if (a.getParent() instanceof com.badlogic.gdx.scenes.scene2d.ui.Table && a.getParent().getParent() instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) {
                    com.badlogic.gdx.scenes.scene2d.ui.ScrollPane pane = (com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) a.getParent().getParent();
                    // Lays the pane out first, so the table's sizes are current when the target is
                    // computed.
                    pane.layout();
                    // The actor's origin in the table's coordinates, the space ScrollPane.scrollTo
                    // uses for its widget.
                    com.badlogic.gdx.math.Vector2 p = actor.localToActorCoordinates(a.getParent(), new com.badlogic.gdx.math.Vector2());
                    pane.scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight(), true, true);
                    // Jumps the visible scroll straight to the target instead of easing there over
                    // later frames, so a tap right after this finds the actor in place.
                    pane.updateVisualScroll();
                    return;
                }
            }
        });
    }

    static void tap(Actor actor) throws Exception {
        DesktopGame.tap(actor);
    }

    /**
     * Unchecked cast to whatever type the caller assigns; a wrong type fails with
     * ClassCastException at the call site.
     */
    static <T extends Actor> T item(CompositeActor parent, String name) {
        return (T) parent.getItem(name);
    }

    static void selectTab(int index) throws Exception {
        // The field is named by a string, so renaming it in the dialog fails only when the test
        // runs.
        TabGroup<?> tabs = DesktopGame.field(game.dialogManager.warehouseDialog, "tabs");
        DesktopGame.run(() -> tabs.selectTab(index));
    }

    static void openWarehouse() throws Exception {
        DesktopGame.run(() -> game.dialogManager.closeAllDialogs());
        tap(game.getGameScreen().hud.getUiItem("warehouseBtn"));
        DesktopGame.waitUntil(() -> game.dialogManager.warehouseDialog.shown, 10);
        DesktopGame.frames(40);
    }

    static int material(String id) throws Exception {
        return DesktopGame.call(() -> game.gameData.getMaterialAmount(id));
    }

    static int total() throws Exception {
        return DesktopGame.call(() -> {
            int sum = 0;
            // Adds up the counts of every material; an empty map gives 0.
            for (CrystalCounter c : game.gameData.getMaterials().values()) sum += c.getCount();
            return sum;
        });
    }

    static boolean revealed(Object chestScript) {
        try {
            return DesktopGame.<Boolean>field(chestScript, "itemsRevealed");
        } catch (Exception e) {
            // Rethrows any reflection failure unchecked, so callers can use this inside assertions
            // without declaring exceptions.
            throw new AssertionError(e);
        }
    }

    static int crystals() throws Exception {
        return DesktopGame.call(() -> game.gameData.getCrystals());
    }

    static Actor slot(String id) throws Exception {
        HashMap<String, MaterialSlotScript> scripts = DesktopGame.field(game.dialogManager.warehouseDialog, "itemScripts");
        // An id with no slot in the map gives null here, and getActor then throws
        // NullPointerException.
        return scripts.get(id).getActor();
    }

    static boolean listed(String id) throws Exception {
        com.badlogic.gdx.utils.Array<String> keys = DesktopGame.field(game.dialogManager.warehouseDialog, "selectedKeys");
        // With false, Array.contains compares with equals rather than ==, so a string built at run
        // time still matches.
        return DesktopGame.call(() -> keys.contains(id, false));
    }

}
