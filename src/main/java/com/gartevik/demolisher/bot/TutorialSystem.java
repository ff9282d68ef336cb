/*
 * Runs a fixed-order tutorial as a state machine over TutorialStep, moved forward only by messages
 * from the MessageDispatcher. On GAME_STARTED it restores the saved step, hides most of the HUD
 * and sets up the map and dialogs for that step. Every other message is acted on only when the
 * current step fits, and each transition goes through advanceStep, which saves the new step and
 * sends analytics. Localized chat hints are anchored to HUD actors along the way; endTutorialUi
 * undoes hideUiForTutorial and unregisters the system, after which it receives no more messages.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.MainHud;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.pending.Slot2;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.DummyBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.MiningBuildingScript;
import com.gartevik.demolisher.ui.dialogs.buildings.MiningBuildingDialog;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.widgets.FinishCostScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;
import java.util.Map;

public class TutorialSystem extends EntitySystem implements MessageObserver {

    /**
     * Null until the first GAME_STARTED sets it from saved data, so branches gated on a step do
     * nothing before then.
     */
    private TutorialStep step;
    /**
     * Starts at construction time, so the first timing sent by advanceStep covers the time since
     * the system was created.
     */
    private long lastStepTime = System.currentTimeMillis();

    /**
     * Each index equals the constant's ordinal, which GAME_STARTED relies on when it turns the
     * saved index back into a step through values().
     */
    public enum TutorialStep {
        START(0),
        AREA_CLEARED(1),
        MINING_DEPLOYED(2),
        RESOURCES_SOLD(3),
        STATION_CLAIMED(4),
        END(5);

        private final int index;

        private TutorialStep(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private MainGame game;
    private MainHud hud;
    /**
     * Set when the spell-upgrade hint is shown on BLOCK_DMG; while true, the upgrade button and
     * dialog messages keep the hint on the right actor. It is cleared on LEVEL_CHANGED, or when
     * the dialog closes after the step has left STATION_CLAIMED.
     */
    private boolean spellUpgradeActive = false;

    public TutorialSystem(MainGame game) {
        this.game = game;
        MessageDispatcher.register(this);
        hud = game.getGameScreen().hud;
    }

    @Override
    public String[] getMessages() {
        return new String[] { "GAME_STARTED", "SCRIPTED_MOVIE_STARTED", "MODE_TARGETED",
                "SEGMENT_CHANGED", "SEGMENT_CLEARED", "LEVEL_CHANGED",
                "CASH_AMOUNT_CHANGED", "NEW_BUILDING_DIALOG_SHOWN", "BUILDING_CREATED",
                "BLOCK_DMG", "MINED_MATERIALS_CLAIMED", "WAREHOUSE_DIALOG_SHOWN", "QUEST_DIALOG_OPENED",
                "SPELL_COOLDOWN_STARTED", "SPELL_UPGRADE_BTN_CLICKED", "SPELL_UPGRADE_DIALOG_CLOSED"};
    }

    /**
     * The step is stored and saved before the analytics calls; time spent is the new timestamp
     * minus the previous one, e.g. steps at 10000 ms and 25500 ms report 15500.
     */
    private void advanceStep(TutorialStep step) {
        long prevStepTime = lastStepTime;
        lastStepTime = System.currentTimeMillis();
        this.step = step;
        game.gameData.setTutorialState(this.step.getIndex());
        game.dataSource.save();
        AnalyticsListener.getInstance().trackEventTwoPairs("TUTORIAL_STEP_FINISHED", "TUTORIAL_STEP", step.name(), "TUTORIAL_STEP_TIME_SPENT", Long.toString(lastStepTime - prevStepTime));
        AnalyticsListener.getInstance().trackEventPair("TUTORIAL_" + step.name(), "TUTORIAL_STEP_TIME_SPENT", Long.toString(lastStepTime - prevStepTime));
    }

    @Override
    public void onMessage(String type, Object data) {
        // Separate from the chain below, so every SCRIPTED_MOVIE_STARTED hides the tutorial UI
        // regardless of step.
        if (type.equals("SCRIPTED_MOVIE_STARTED")) {
            hideUiForTutorial();
        }
        if (type.equals("GAME_STARTED")) {
            // A saved state outside 0 to 5 would throw here, since it indexes values() directly.
            step = TutorialStep.values()[game.gameData.getTutorialState()];
            // A player saved at AREA_CLEARED or STATION_CLAIMED who already has a mining station
            // level skips straight to END and the full UI, without the setup below.
            if ((step == TutorialStep.AREA_CLEARED || step == TutorialStep.STATION_CLAIMED) && game.gameData.getBuildingLevelSum("mining_station") >= 1) {
                advanceStep(TutorialStep.END);
                endTutorialUi();
                return;
            }
            hideUiForTutorial();
            BuildingManager buildingManager = game.sceneLoader.getSystem(BuildingManager.class);
            // The first topground building script must be a DummyBuildingScript; it is reset when
            // resuming at any of the first four steps and completed when mined materials are
            // claimed.
            final DummyBuildingScript signal1 = (DummyBuildingScript) buildingManager.getTopgroundScript(0);

            // Each step block below restores what the player had at that point, after
            // hideUiForTutorial above disabled everything.
            if (step == TutorialStep.START) {
                MessageDispatcher.sendEmpty("TUTORIAL_STARTED");
                signal1.reset();
                game.getGameScreen().hud.chatDialog.clear();
                game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_8"), 2.5f);
                game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_9"), 2.5f);
                AnalyticsListener.getInstance().sendEventMap("TUTORIAL_START", (HashMap) null);
            }

            if (step == TutorialStep.AREA_CLEARED) {
                game.getGameScreen().mapView.disableInput();
                game.getGameScreen().mapView.jumpToSegment(0);
                signal1.reset();
            }

            if (step == TutorialStep.MINING_DEPLOYED) {
                game.getGameScreen().mapView.disableInput();
                game.getGameScreen().mapView.jumpToSegment(0);
                signal1.reset();
            }

            // From RESOURCES_SOLD on, the warehouse button and controls are needed, so they are
            // turned back on after the blanket hide.
            if (step == TutorialStep.RESOURCES_SOLD) {
                game.getGameScreen().mapView.disableInput();
                game.getGameScreen().mapView.jumpToSegment(0);

                hud.enableByName("warehouseBtn");
                game.dialogManager.warehouseDialog.enableControls();
                signal1.reset();
            }

            if (step == TutorialStep.STATION_CLAIMED) {
                hud.enableByName("warehouseBtn");
                game.dialogManager.warehouseDialog.enableControls();
            }
        } else {
            if (type.equals("MODE_TARGETED")) {
                // For this message, data carries the targeted CameraModeSystem.ViewMode.
                CameraModeSystem.ViewMode target = (CameraModeSystem.ViewMode) data;
                if (target.equals(CameraModeSystem.ViewMode.MINE) && step == TutorialStep.START) {
                    game.getGameScreen().hud.chatDialog.clear();
                    game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_10"), 1.5f);
                    // The second hint passes 0 where the first passes 1.5f and is anchored to
                    // spell bar slot 2.
                    game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_11"), 0, game.getGameScreen().hud.spellBar.getSlot(2));
                }

                if (target.equals(CameraModeSystem.ViewMode.MINE) && step == TutorialStep.AREA_CLEARED) {
                    game.getGameScreen().mapView.disableInput();
                    game.getGameScreen().mapView.moveToSegment(0, 0.7f);
                }
            }

            // Starting a spell cooldown while in MINE view at START clears the hints shown on
            // MODE_TARGETED.
            if (type.equals("SPELL_COOLDOWN_STARTED") && game.getGameScreen().mapView.getFlyOverMode().equals(CameraModeSystem.ViewMode.MINE) &&
                    step == TutorialStep.START) {
                game.getGameScreen().hud.chatDialog.clear();
            }

            if (type.equals("SEGMENT_CLEARED") && step == TutorialStep.START) {
                // The camera move, game restart and spell bar refresh run 1.2 seconds later on the
                // UI root, while advanceStep below runs at once, so the step is already
                // AREA_CLEARED when they execute.
                game.getGameScreen().uiRoot.addAction(Actions.sequence(Actions.delay(1.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().mapView.disableInput();
                        game.getGameScreen().mapView.moveToSegment(0, 0.7f);
                        game.getGameLogic().restart();
                        hud.spellBar.refresh();
                    }
                })));
                advanceStep(TutorialStep.AREA_CLEARED);
            }

            // The step decides the follow-up on a segment change: input stays locked at
            // AREA_CLEARED, MINING_DEPLOYED also offers the warehouse hint, and RESOURCES_SOLD
            // repeats the claim hint.
            if (type.equals("SEGMENT_CHANGED")) {
                if (step == TutorialStep.AREA_CLEARED) {
                    game.getGameScreen().mapView.disableInput();
                }
                if (step == TutorialStep.MINING_DEPLOYED) {
                    game.getGameScreen().mapView.disableInput();
                    showWarehouseHint();
                }
                if (step == TutorialStep.RESOURCES_SOLD) {
                    showClaimHint();
                }
            }

            if (type.equals("NEW_BUILDING_DIALOG_SHOWN") && step == TutorialStep.AREA_CLEARED) {
                // A bare Actor on the stage root serves only as an anchor for the hint, placed at
                // 90 by 40 pixels converted to world units; a new one is added each time the
                // dialog is shown at this step.
                Actor dummyActor =  new Actor();
                dummyActor.setX(GameContext.pixelsToWorldWidth(400 - 310));
                dummyActor.setY(GameContext.pixelsToWorldHeight(40));
                game.stage.getRoot().addActor(dummyActor);
                game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_12"), 0, dummyActor, false, GameContext.pixelsToWorldHeight(-200));
            }

            if (type.equals("BUILDING_CREATED") && step == TutorialStep.AREA_CLEARED) {
                advanceStep(TutorialStep.MINING_DEPLOYED);
                game.getGameScreen().hud.chatDialog.clear();
                // For this message, data is the created building's script.
                BuildingScript script = (BuildingScript) data;
                final FinishCostScript finishCost = script.getBuildingDialog().getViewModel();
                // The warehouse hint is offered both when the finish-cost view completes and after
                // 8.5 seconds; showWarehouseHint acts only while warehouseBtn is disabled, so
                // whichever runs second shows nothing new.
                finishCost.setCallback(new FinishCostScript.CompleteCallback() {
                    @Override
                    public void onComplete() {
                        showWarehouseHint();
                        finishCost.clearCallback();
                    }
                });
                game.getGameScreen().uiRoot.addAction(Actions.sequence(Actions.delay(8.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showWarehouseHint();
                        finishCost.clearCallback();
                    }
                })));
                MiningBuildingDialog miningBuildingDialog = (MiningBuildingDialog) game.sceneLoader.getSystem(BuildingManager.class)
                        .getUndergroundScript(0).getBuildingDialog();
                // Upgrade and Move stay off until endTutorialUi turns them back on.
                miningBuildingDialog.disableButton("Upgrade");
                miningBuildingDialog.disableButton("Move");
            }

            if (type.equals("WAREHOUSE_DIALOG_SHOWN") && step == TutorialStep.MINING_DEPLOYED) {
                // Reset to false in the CASH_AMOUNT_CHANGED branch once all non-rare materials are
                // sold.
                game.exiting = true;
                CompositeActor warActor = game.dialogManager.warehouseDialog.getActor();
                game.getGameScreen().hud.chatDialog.clear();
                game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_13"), 0, warActor, true,
                        GameContext.pixelsToWorldHeight(-260));
                game.dialogManager.warehouseDialog.disableControls();
                game.dialogManager.warehouseDialog.disableItems();
                // Slots 1 to 3 exist only for the selling part and are removed again in the
                // CASH_AMOUNT_CHANGED branch.
                game.dialogManager.warehouseDialog.addSlot(1);
                game.dialogManager.warehouseDialog.addSlot(2);
                game.dialogManager.warehouseDialog.addSlot(3);
            }

            if (type.equals("CASH_AMOUNT_CHANGED") && step == TutorialStep.MINING_DEPLOYED) {
                int count = 0;
                // Sums the counts of every material whose save-data entry lacks the "rare" tag; a
                // material id missing from saveData.materials would throw here. Example: 3 of a
                // common material and 2 of a rare one give 3, so the step holds; selling the 3
                // brings the sum to 0.
                for (Map.Entry<String, CrystalCounter> entry : game.gameData.getMaterials().entrySet()) {
                    String id = entry.getKey();
                    CrystalCounter counter = entry.getValue();
                    if (!game.saveData.materials.get(id).getTags().contains("rare", false)) {
                        count += counter.getCount();
                    }
                }

                // Only when nothing non-rare is left does the tutorial move to RESOURCES_SOLD and
                // restore the warehouse.
                if (count == 0) {
                    game.dialogManager.warehouseDialog.removeSlot(1);
                    game.dialogManager.warehouseDialog.removeSlot(2);
                    game.dialogManager.warehouseDialog.removeSlot(3);
                    advanceStep(TutorialStep.RESOURCES_SOLD);
                    game.dialogManager.warehouseDialog.resetResources();
                    game.exiting = false;
                    showClaimHint();
                }
            }

            if (type.equals("MINED_MATERIALS_CLAIMED") && step == TutorialStep.RESOURCES_SOLD) {
                advanceStep(TutorialStep.STATION_CLAIMED);
                game.getGameScreen().hud.chatDialog.clear();
                game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_14"), 0, null, false);

                BuildingManager buildingManager = game.sceneLoader.getSystem(BuildingManager.class);
                final DummyBuildingScript signal1 = (DummyBuildingScript) buildingManager.getTopgroundScript(0);
                // Completing the dummy script and re-enabling map input frees movement again;
                // electricity is hidden 0.8 seconds later.
                signal1.complete();
                game.getGameScreen().mapView.enableInput();
                game.getGameScreen().uiRoot.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().mapView.hideElectricity();
                    }
                })));
            }

            // Only at STATION_CLAIMED, on level 1 or lower, and only while the spell-upgrade hint
            // is not already active.
            if (type.equals("BLOCK_DMG") && step == TutorialStep.STATION_CLAIMED &&
                    game.gameData.getCurrentLevel() <= 1) {
                Slot2 slot = (Slot2) data;
                // slot.count is both checked against 9 and used as the row index; the hint fires
                // when getRowDamage(9).remainder(getRowHealth(9)) times 100 is 80 or less.
                if (slot.count == 9 && !spellUpgradeActive
                        && game.getGameScreen().getMine().getRowDamage(slot.count)
                        .remainder(game.getGameScreen().getMine().getRowHealth(slot.count)) * 100f <= 80f) {
                    spellUpgradeActive = true;
                    game.getGameScreen().hud.chatDialog.clear();
                    game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_15"), 0,
                            ((CompositeActor)((CompositeActor) game.getGameScreen().hud.getUiItem("spelCP")).
                                    getItem("innerContent", CompositeActor.class)).getItem("upgradeBtn"));
                    game.getGameScreen().tutorialOverlay.show();
                    game.getGameScreen().mapView.disableInput();
                }
            }

            if (type.equals("SPELL_UPGRADE_BTN_CLICKED") && spellUpgradeActive) {
                game.getGameScreen().hud.chatDialog.clear();
                game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_15"), 0,
                        game.dialogManager.simpleUpgradeDialog.getActor(), true);
                game.getGameScreen().tutorialOverlay.show();
                game.getGameScreen().mapView.disableInput();
            }
            // While still at STATION_CLAIMED, closing the dialog points the hint back at the
            // upgrade button; once the step has moved on, the flag is dropped instead.
            if (type.equals("SPELL_UPGRADE_DIALOG_CLOSED") && spellUpgradeActive) {
                game.getGameScreen().hud.chatDialog.clear();
                if (step == TutorialStep.STATION_CLAIMED) {
                    game.getGameScreen().hud.chatDialog.clear();
                    game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_15"), 0,
                            ((CompositeActor)((CompositeActor) game.getGameScreen().hud.getUiItem("spelCP")).
                                    getItem("innerContent", CompositeActor.class)).getItem("upgradeBtn"));
                } else {
                    spellUpgradeActive = false;
                }
            }

            // Finishes the tutorial: opens up quests and mine buildings, lifts the overlay and
            // input lock, saves END and announces TUTORIAL_ENDED to the dispatcher and the
            // platform bridge.
            if (type.equals("LEVEL_CHANGED") && step == TutorialStep.STATION_CLAIMED) {
                spellUpgradeActive = false;
                game.dialogManager.questsDialog.close();
                game.getGameScreen().hud.chatDialog.clear();
                game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_16"), 0, hud.findActor("questBtn"), false);

                hud.enableByName("questBtn");
                hud.enableWidget("mineBuildingsBtn");
                hud.enableByName("mineBuildingsWidget");
                game.getGameScreen().tutorialOverlay.hide();
                game.getGameScreen().mapView.enableInput();
                advanceStep(TutorialStep.END);
                MessageDispatcher.sendEmpty("TUTORIAL_ENDED");

                MainGame.platformBridge.onTutorialEnded();
            }

            // Opening the quest dialog restores the full UI and unregisters at any step, without
            // changing the saved step.
            if (type.equals("QUEST_DIALOG_OPENED")) {
                game.getGameScreen().hud.chatDialog.clear();
                endTutorialUi();
            }
        }
    }

    /**
     * Claim button of the first underground building's dialog, which must be a
     * MiningBuildingDialog.
     */
    private Actor getClaimButton() {
        BuildingManager manager = game.sceneLoader.getSystem(BuildingManager.class);
        BuildingScript building = manager.getUndergroundScript(0);
        MiningBuildingDialog dialog = (MiningBuildingDialog) building.getBuildingDialog();
        return dialog.getButton("Claim");
    }

    /**
     * Adds a gain of 1 of the first key from getMaterialProbabilities(0, 0) unless the building
     * already reports that resource; an empty map would throw NoSuchElementException.
     * SEGMENT_MATERIALS_EARNED is sent even when no gain was added.
     */
    private void grantSegmentMaterials() {
        BuildingManager manager = game.sceneLoader.getSystem(BuildingManager.class);
        MiningBuildingScript building = (MiningBuildingScript) manager.getUndergroundScript(0);
        String materialName = game.getGameLogic().getMaterialProbabilities(0, 0).keySet().iterator().next();
        if (!building.hasResource(materialName)) {
            building.addGain(materialName, 1);
        }
        MessageDispatcher.sendEmpty("SEGMENT_MATERIALS_EARNED");
    }

    /**
     * Used at RESOURCES_SOLD, from the sale branch and on each SEGMENT_CHANGED; the chat is
     * cleared first so only this hint remains.
     */
    private void showClaimHint() {
        Actor button = getClaimButton();
        game.dialogManager.warehouseDialog.enableControls();
        game.getGameScreen().hud.chatDialog.clear();
        game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_17"), 0, button, false, -GameContext.pixelsToWorldHeight(200));
        grantSegmentMaterials();
    }

    /**
     * Guarded by the button state: the first call enables warehouseBtn and shows the hint, and
     * later calls do nothing.
     */
    private void showWarehouseHint() {
        if (!hud.isEnabled("warehouseBtn")) {
            hud.enableByName("warehouseBtn");
            game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$INTRO_TEXT_18"),
                    0, game.getGameScreen().hud.getUiItem("warehouseBtn"), false, GameContext.pixelsToWorldHeight(-80));
        }
    }

    /**
     * Reverses hideUiForTutorial, also enabling the up and down crossroad buttons. It restores the
     * data source, starts the "starter_pack" offer and schedules the video gift. It also
     * unregisters the system, so no tutorial message reaches it afterwards.
     */
    private void endTutorialUi() {
        hud.enableAll("warehouseBtn", "questBtn", "settingsBtn", "cashBox", "crystalsBox", "distance", "inviteBtn", "shopBtn", "giftsBtn");
        game.dialogManager.warehouseDialog.enableControls();
        game.dialogManager.warehouseDialog.enableItems();
        hud.enableActor(hud.findCrossroadItem("goDownBtn"));
        hud.enableActor(hud.findCrossroadItem("goUpBtn"));
        hud.enableActor(hud.findCrossroadItem("shopBtn"));
        hud.enableActor(hud.findCrossroadItem("chatBtn"));
        game.getGameScreen().hud.zoneIndicatorScript.setRootVisible(true);

        game.dialogManager.warehouseDialog.restoreLayout();
        game.buildingManager.startOffer("starter_pack");
        game.getGameScreen().hud.videoGiftWidget.scheduleShow();
        MessageDispatcher.unregister(this);
        game.dataSource.restore();
        MiningBuildingDialog miningBuildingDialog = (MiningBuildingDialog) game.sceneLoader.getSystem(BuildingManager.class)
                .getUndergroundScript(0).getBuildingDialog();
        miningBuildingDialog.enableButton("Upgrade");
        miningBuildingDialog.enableButton("Move");
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    /**
     * Disables the same HUD names that endTutorialUi enables, plus the crossroad shop and chat
     * buttons, and switches the warehouse dialog to its tutorial layout.
     */
    private void hideUiForTutorial() {
        hud.disableAll("warehouseBtn", "questBtn", "settingsBtn", "cashBox", "crystalsBox", "distance", "inviteBtn", "shopBtn", "giftsBtn");
        hud.disableActor(hud.findCrossroadItem("shopBtn"));
        hud.disableActor(hud.findCrossroadItem("chatBtn"));

        game.dialogManager.warehouseDialog.disableControls();
        game.dialogManager.warehouseDialog.disableItems();
        game.getGameScreen().hud.zoneIndicatorScript.setRootVisible(false);

        game.dialogManager.warehouseDialog.applyTutorialLayout();
    }
}
