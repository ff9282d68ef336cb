/*
 * Base for full-screen dialogs. It stretches the background and an optional tiled pattern to the
 * stage, and puts a top-aligned, fill-parent table on the root actor. When built withHeader, it
 * adds a header strip with a back button and level, cash and crystal boxes. Opening hides the
 * overlay and pauses gameData; closing resumes it before the base close runs.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.actorscripts.CashDisplay;
import com.gartevik.demolisher.actorscripts.CrystalCounterScript;
import com.gartevik.demolisher.actorscripts.LevelLabelScript;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.RegionActor;
import com.gartevik.demolisher.util.ActorPositioner;
import com.gartevik.demolisher.util.ActorTint;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class HeaderDialog extends BaseDialog {

    /**
     * The same actor init receives, kept public so subclasses and callers can add content.
     */
    public CompositeActor rootActor;
    /**
     * The header, when built, is this table's first cell, so content added later lands below it.
     */
    public com.badlogic.gdx.scenes.scene2d.ui.Table layout;
    /**
     * Set only by buildHeader, so it stays null when withHeader is false.
     */
    public CompositeActor backButton;
    public com.badlogic.gdx.scenes.scene2d.ui.Image background;
    private CompositeActor repeatContainer;

    protected boolean withHeader;

    public HeaderDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor, boolean withHeader) {
        super(dialogManager, dialogCompositeActor);
        this.withHeader = withHeader;
        // Switches off the base dialog's camera animation for every header dialog.
        animatesCamera = false;
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        rootActor = actor;

        // Both bg and repeatableContainer are optional in the layout; when either is missing, that
        // step is skipped.
        background = (com.badlogic.gdx.scenes.scene2d.ui.Image) rootActor.getItem("bg");
        if (background != null) {
            background.setWidth(getUnderwaterGame().stage.getWidth());
            background.setHeight(getUnderwaterGame().stage.getHeight());
        }

        repeatContainer = (CompositeActor) rootActor.getItem("repeatableContainer");
        if (repeatContainer != null) {
            // The tiled pattern is sized to the whole stage, matching the stretched background.
            RegionActor pattern = new RegionActor(getUnderwaterGame().projectManager.getTextureRegion("ui-warehouse-bg-pattern"), getUnderwaterGame().stage.getWidth(), getUnderwaterGame().stage.getHeight());
            repeatContainer.addActor(pattern);
        }

        layout = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        rootActor.addActor(layout);

        // The root is sized to the stage so the fill-parent layout table spans the whole screen.
        rootActor.setWidth(getUnderwaterGame().stage.getWidth());
        rootActor.setHeight(getUnderwaterGame().stage.getHeight());

        layout.setFillParent(true);
        layout.top();

        if (withHeader)
            buildHeader();
    }

    /**
     * Creates the "dialogHeader" item at the game's width and aligns the back button, level, cash
     * and crystal boxes against game.game. It attaches LevelLabelScript, CashDisplay and
     * CrystalCounterScript to the boxes, then adds the header as the layout's top cell.
     */
    private void buildHeader() {
        CompositeActor header = getUnderwaterGame().stage.createActor("dialogHeader");
        header.setWidth(game.game.getWidth());
        backButton = (CompositeActor) header.getItem("backBtn");
        backButton.addScript(new PressFeedbackScript());
        ActorPositioner.alignActor(backButton, game.game);
        backButton.setOrigin(1);
        backButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Closes by the type of the top dialog, so only one dialog closes per press. If
                // the top dialog is none of these three, the press only plays the click sound.
                if (getUnderwaterGame().dialogManager.getTopDialog() instanceof WarehouseDialog) {
                    getUnderwaterGame().dialogManager.warehouseDialog.close();
                } else if (getUnderwaterGame().dialogManager.getTopDialog() instanceof QuestDialog) {
                    getUnderwaterGame().dialogManager.questsDialog.close();
                } else if (getUnderwaterGame().dialogManager.getTopDialog() instanceof ShopDialog) {
                    getUnderwaterGame().dialogManager.shopDialog.close();
                }
            }
        });

        CompositeActor levelBox = (CompositeActor) header.getItem("levelBox");
        ActorPositioner.alignActor(levelBox, game.game);
        levelBox.addScript(new LevelLabelScript());

        CompositeActor cashBox = (CompositeActor)header.getItem("cashBox");
        cashBox.addScript(new CashDisplay(getUnderwaterGame()));
        ActorPositioner.alignActor(cashBox, game.game);

        CompositeActor crystalsBox = (CompositeActor)header.getItem("crystalsBox");
        ActorPositioner.alignActor(crystalsBox, game.game);
        crystalsBox.addScript(new CrystalCounterScript(getUnderwaterGame()));

        layout.add(header).top();
    }

    @Override
    public void open() {
        super.open();
        game.hideOverlay();
        // The pause here is paired with the resume in close, so each open should be matched by a
        // close.
        game.game.game.gameData.pause();
    }

    @Override
    public void close() {
        // Resumes before the base close runs, the reverse of open's order.
        game.game.game.gameData.resume();
        super.close();
    }

    /**
     * Needs a dialog built withHeader, otherwise backButton is null and this throws. It blocks
     * touches, drops alpha to half and tints the button red; enableBackButton undoes all three.
     */
    public void disableBackButton(){
        backButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        backButton.getColor().a = 0.5f;
        ActorTint.tintRedRecursive(backButton);
    }

    public void enableBackButton(){
        backButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        backButton.getColor().a = 1.0f;
        ActorTint.tintDefaultRecursive(backButton);
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onDialogOpen() {}
    public void onDialogClose() {}

}
