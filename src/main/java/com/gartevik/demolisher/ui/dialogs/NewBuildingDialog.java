/*
 * Shows a bottom panel that slides up from below the screen and lists building blueprints of one
 * type in a single scrolling row. show adds the panel to the building dialogs container, animates
 * it in and rebuilds the row from the unlock order in save data. hide slides it down and removes
 * it once the move ends. Camera-mode and targeting messages hide the panel, and a segment change
 * while it is visible picks a new filter from that segment's row type and rebuilds the row.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.BuildingBlueprintItem;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.logic.MineLogic;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class NewBuildingDialog implements MessageObserver, IActorScript {
    private MainGame game;

    /**
     * Blueprint type this panel lists. It is fixed per instance and compared with each blueprint's
     * type in populateBuildings.
     */
    private final int buildingType;

    public CompositeActor dialog;
    private CompositeActor container;

    /**
     * show sets this true and hide sets it false at the start of the slide-out, so it turns false
     * before the panel leaves the stage. onMessage rebuilds only while it is true.
     */
    public boolean visible;
    private com.badlogic.gdx.scenes.scene2d.ui.Table list;
    private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scroll;
    /**
     * Expedition type whose label must be among a type 1 blueprint's tags. It is set by setFilter
     * or by a segment change while visible, and it must be set before a type 1 list is populated.
     */
    private MineLogic.ExpeditionType filter;

    public NewBuildingDialog(MainGame game, int buildingType) {
        // Registering here means the panel gets messages from construction on, even before it is
        // first shown.
        MessageDispatcher.register(this);
        this.game = game;
        this.buildingType = buildingType;
        dialog = game.stage.createActor("newBuildingDialog");
        dialog.setWidth(game.stage.getViewport().getWorldWidth());

        container = (CompositeActor) dialog.getItem("container");
        container.setWidth(dialog.getWidth());
        ((com.badlogic.gdx.scenes.scene2d.ui.Image) container.getItem("bg")).setWidth(container.getWidth());

        // The container is as wide as the dialog, which is as wide as the world, so this gives 0.
        // For example, with a world width of 720: (720 - 720) / 2 = 0.
        dialog.setX((game.stage.getViewport().getWorldWidth() - container.getWidth()) / 2f);

        list = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        list.top().left();
        scroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(list);
        scroll.setY(5);
        // The scroll viewport sits 5 units up and is 32 units narrower than the container.
        scroll.setWidth(container.getWidth() - 32);
        container.addActor(scroll);

        addTouchListener();
    }

    public void resetScroll() {
        // Turns scrolling off on both axes. The scroll position itself is not changed.
        scroll.setScrollingDisabled(true, true);
    }

    private void populateBuildings() {
        // Each call rebuilds the row from scratch, so repeated shows don't stack duplicate items.
        list.clear();

        for (int i = 0; i < game.saveData.buildingData.unlockOrder.size; i++) {
            // Walking unlockOrder instead of the blueprint map keeps the items in unlock order.
            BuildingBluePrintVO vo = game.saveData.buildingData.blueprints.get(game.saveData.buildingData.unlockOrder.get(i));

            if (vo.type == buildingType) {
                // main_floor is never offered. A type 0 blueprint with availableCount 2 is hidden
                // once two are built. availableCount 0 never hides it, because the first test
                // needs at least 1.
                if (vo.id.equals("main_floor"))
                    continue;
                // limited buildings of type 0 are hidden once all available ones are built
                if (vo.availableCount >= 1 && vo.type == 0 && game.gameData.countBuildings(vo.id) >= vo.availableCount)
                    continue;
                // type 1 buildings must carry the tag of the current filter
                if (vo.type == 1) {
                    if (!vo.tags.contains(filter.getLabel(), false)) {
                        continue;
                    }
                }

                CompositeActor item = game.stage.createActor("newBuildingItem");
                BuildingBlueprintItem bl = new BuildingBlueprintItem(item, vo, this);

                bl.refreshAffordability();
                // There is no row() call between adds, so all items sit in one row with 15 units
                // of left padding each.
                list.add(item).padLeft(15f);
            }
        }
        // A throwaway item is created from the same library entry to size the pane to one item's
        // height, which matches the single row.
        scroll.setHeight(game.stage.createActor("newBuildingItem").getHeight());
    }

    private void addTouchListener() {
        dialog.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                // Stopping the event keeps presses on the panel from reaching listeners further
                // up. Returning false means this listener does not track the touch any further.
                event.stop();

                return false;
            }
        });
    }

    public void setFilter(MineLogic.ExpeditionType filter) {
        this.filter = filter;
        // Setting the filter also shows the panel, and show rebuilds the list with the new filter.
        show();
    }

    public void show() {
        visible = true;
        game.buildingDialogs.container.addActor(dialog);
        // Clearing actions cancels a pending slide-out. Without this, its run step would remove
        // the panel after it had been shown again.
        dialog.clearActions();
        dialog.setY(-dialog.getHeight());
        // The panel starts one panel height below the bottom edge and moves to y 0 in 0.1 seconds.
        dialog.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(dialog.getX(), 0f, 0.1f, com.badlogic.gdx.math.Interpolation.pow2In));
        populateBuildings();

        // The message is sent only after the list is built.
        MessageDispatcher.sendEmpty("NEW_BUILDING_DIALOG_SHOWN");
    }

    public void hide() {
        visible = false;
        com.badlogic.gdx.scenes.scene2d.actions.SequenceAction r = new com.badlogic.gdx.scenes.scene2d.actions.SequenceAction(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(dialog.getX(), -dialog.getHeight(), 0.1f, com.badlogic.gdx.math.Interpolation.pow2Out),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dialog.remove();
                    }
                }));
        // Clearing first drops a running slide-in so the two moves don't fight.
        dialog.clearActions();
        dialog.addAction(r);
    }

    @Override
    public void onMessage(String event, Object payload) {
        if (event.equals("MODE_TARGETED")) {
            // The payload is read as a ViewMode. The panel hides for CROSSROAD, MINE or BUILDINGS
            // and stays for any other mode.
            CameraModeSystem.ViewMode prevMode = (CameraModeSystem.ViewMode) payload;
            if (prevMode == CameraModeSystem.ViewMode.CROSSROAD ||
                    prevMode == CameraModeSystem.ViewMode.MINE ||
                    prevMode == CameraModeSystem.ViewMode.BUILDINGS)
                hide();
        }
        if (event.equals("BUILDING_TARGETED") || event.equals("FLOOR_TARGETED")) {
            hide();
        }

        // The payload is the new segment number. While the panel is hidden, this message changes
        // nothing.
        if (event.equals("SEGMENT_CHANGED")) {

            if ((Integer) payload <= game.gameData.getMineData().currentSegment) {
            }
            if (visible) {
                filter = game.getGameLogic().getRowType((int) payload);
                populateBuildings();
            }
        }
    }

    @Override
    public void init(CompositeActor entity) {

    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public MessageMode[] getModes() {
        // This observer subscribes in game mode only.
        return new MessageMode[] {
                MessageMode.GAME
        };
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "MODE_TARGETED",
                "BUILDING_TARGETED",
                "FLOOR_TARGETED",
                "SEGMENT_CHANGED",
        };
    }
}
