/*
 * Building dialog for the bot building: its body shows the selected bot's name and current action,
 * a progress bar, cancel and edit buttons, and a two-row grid of action slots. It adds Learn and
 * Actions buttons that toggle two list dialogs, closing one before opening the other so that at
 * most one is open. act polls the bot script every frame to drive the progress bar and show or
 * hide the cancel button. refreshBotInfo runs on activate, after a cancel and after an action is
 * chosen; it picks the empty or control state, sets the labels, and redraws the slot grid through
 * refreshActionSlots.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.actorscripts.ProgressBarScript;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.components.BuilderBotComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.logic.building.scripts.BotBuildingScript;
import com.gartevik.demolisher.ui.dialogs.BotActionsDialog;
import com.gartevik.demolisher.ui.dialogs.BuilderDialog;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BotBuildingDialog extends BasicBuildingDialog<BotBuildingScript> {

    private CompositeActor emptyMessage;
    private Label actionNameLabel, botNameLabel;
    private CompositeActor actionContainer;
    private ProgressBarScript progressBarScript;
    private CompositeActor progressBar;
    private CompositeActor cancelButton;
    private CompositeActor editButton;
    private BotBuildingScript botScript;

    int selected = 0;

    public BotBuildingDialog(BotBuildingScript script) {
        super(script);
    }

    @Override
    public void init() {
        // super.init builds the body through createBody, so the body's named items can be looked
        // up only after it returns.
        super.init();
        prepareBody();
        // Keeps a typed reference to the same script for the listeners and act.
        botScript = (BotBuildingScript) this.getScript();
        actionNameLabel = this.getBody().getItem("actionName", Label.class);
        botNameLabel = this.getBody().getItem("botName", Label.class);
        emptyMessage = this.getBody().getItem("empty", CompositeActor.class);
        actionContainer = this.getBody().getItem("container", CompositeActor.class);
        cancelButton = this.getBody().getItem("cancelBtn", CompositeActor.class);
        editButton = this.getBody().getItem("editBtn", CompositeActor.class);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Cancels the running action, then refreshes the labels and slot grid so the
                // change shows at once.
                botScript.cancelAction();
                refreshBotInfo();
            }
        });
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Passes this dialog to the rename dialog, which can then update the name label
                // through setBotName.
                MessageDispatcher.getGame().dialogManager.editBotDialog.showRename(botScript.getSlotData(), BotBuildingDialog.this);
            }
        });

        progressBarScript = new ProgressBarScript(MessageDispatcher.getGame());
        progressBar = (CompositeActor) this.getBody().getItem("progressBar");
        progressBar.addScript(progressBarScript);
    }

    @Override
    protected CompositeActor createBody() {
        return MessageDispatcher.getGame().stage.createActor("botBuildingBody");
    }

    @Override
    public void onButtonClicked(String buttonName) {

        // Learn toggles the learnable-action list: a second press closes it, and opening it first
        // closes the learned-action list. Learning an action redraws only the slot grid.
        if (buttonName.equals("Learn")) {

            if (MessageDispatcher.getGame().dialogManager.builderActionListDialog.shown) {
                MessageDispatcher.getGame().dialogManager.builderActionListDialog.close();
            } else {

                if (MessageDispatcher.getGame().dialogManager.builderLearnedActionListDialog.shown) {
                    MessageDispatcher.getGame().dialogManager.builderLearnedActionListDialog.close();
                }
                MessageDispatcher.getGame().dialogManager.builderActionListDialog.showBuilderActions((BotBuildingScript) script, getTableHeight(), new BuilderDialog.BuilderActionListener() {
                    @Override
                    public void onActionSelected(BotActionData action) {
                        botScript.learnAbility(action);
                        refreshActionSlots();
                    }
                });
            }

        } else if (buttonName.equals("Actions")) {

            // Actions works the same way, but for the learned-action list; choosing an action
            // refreshes the whole bot info.
            if (MessageDispatcher.getGame().dialogManager.builderLearnedActionListDialog.shown) {
                MessageDispatcher.getGame().dialogManager.builderLearnedActionListDialog.close();
            } else {
                if (MessageDispatcher.getGame().dialogManager.builderActionListDialog.shown) {
                    MessageDispatcher.getGame().dialogManager.builderActionListDialog.close();
                }
                MessageDispatcher.getGame().dialogManager.builderLearnedActionListDialog.showBotActions((BotBuildingScript) script, getTableHeight(), new BotActionsDialog.ActionCallback() {
                    @Override
                    public void onActionSelected() {
                        refreshBotInfo();
                    }
                });
            }

        } else {
            // Move, Boost and Upgrade are handled by the base dialog.
            super.onButtonClicked(buttonName);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // When an action has a positive duration, the bar shows its ratio to the slot charge;
        // otherwise it is reset.
        if (botScript.getCurrentActionDuration() > 0) {
            progressBarScript.setProgressRatio(botScript.getCurrentActionDuration(), botScript.getSlotCharge());
        } else {
            progressBarScript.resetProgress();
        }

        // The cancel button is hidden and untouchable whenever no action is running, and shown
        // again as soon as one is.
        if (!botScript.isActionActive()) {
            cancelButton.setVisible(false);
            cancelButton.setTouchable(Touchable.disabled);
        } else {
            cancelButton.setVisible(true);
            cancelButton.setTouchable(Touchable.enabled);
        }
    }

    private void prepareBody() {
    }

    @Override
    public void activate() {
        super.activate();
        refreshBotInfo();
    }

    public void refreshBotInfo() {

        BotBuildingScript bs = (BotBuildingScript) getScript();

        final int slot = bs.getSelectedSlot();

        // A selected slot at or past the bot count has no bot, so the empty message is shown and
        // Learn and Actions are disabled.
        if (slot < bs.getBotCount()) {
            showBotControls();
            String bot = MessageDispatcher.getGame().gameData.getBotName(slot);

            BotManager manager = MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class);
            Entity botEntity = manager.findBotEntity(slot);

            // If no bot entity exists for the slot, the empty state is shown and the method
            // returns before redrawing the slot grid.
            if (botEntity == null) {
                showEmptyState();
                return;
            }
            BuilderBotComponent bbc = manager.botMapper.get(botEntity);
            // The label reads the charging text when the bot component is visible, else its
            // behaviour's title, else the working text when no behaviour is set.
            String actionName = bbc.visible ? MessageDispatcher.localize("$CD_LBL_CHARGING") : bbc.behavior != null ? MessageDispatcher.localize(bbc.behavior.getTitleKey()) : MessageDispatcher.localize("$CD_LBL_WORKING");
            botNameLabel.setText(bot);
            actionNameLabel.setText(actionName);
        } else {
            showEmptyState();
        }
        refreshActionSlots();
    }

    private void showBotControls() {
        emptyMessage.setVisible(false);
        enableButton("Learn");
        enableButton("Actions");
    }

    private void showEmptyState() {
        emptyMessage.setVisible(true);
        disableButton("Learn");
        disableButton("Actions");
    }

    private void refreshActionSlots() {
        int offsetX = 0;
        // One pixel of horizontal gap between slots; extra is a negative offset of four pixels, so
        // the top row overlaps the bottom row slightly.
        float spacing = GameContext.pixelsToWorldWidth(1);
        float extra = GameContext.pixelsToWorldWidth(-4);
        BotBuildingScript bs = (BotBuildingScript) this.getScript();

        final int slot = bs.getSelectedSlot();

        // The container is emptied first so each call redraws the grid from scratch.
        actionContainer.clear();
        Image slotImage;

        // slots are laid out in two staggered rows
        int i = 0;
        // The slot index i follows the map's iteration order, and that order sets each slot's
        // position.
        for (BotActionData effectData : MessageDispatcher.getGame().saveData.botActions.values()) {
            String action = effectData.getId();
            offsetX = i;
            if (MessageDispatcher.getGame().gameData.getBotSlot(slot).learnedActions.contains(action, false)) {
                // not locked
                slotImage = new Image(new TextureRegion(MessageDispatcher.getGame().projectManager.getTextureRegion(MessageDispatcher.getGame().saveData.botActions.get(action).getRegion() + "-small")));
                // Each slot moves half a slot width plus the spacing: with a 40-wide image and
                // spacing 1, slot 0 is at x 0 on the top row, slot 1 at x 21 on the bottom row,
                // slot 2 at x 42 on the top row.
                slotImage.setX(offsetX * (slotImage.getWidth() / 2) + offsetX * spacing);
                if (i % 2 == 0) {
                    slotImage.setY(slotImage.getHeight() + extra);
                } else {
                    slotImage.setY(0);
                }
                actionContainer.addActor(slotImage);
                // The active-slot overlay is added after the slot image so it draws on top, at the
                // same position.
                if (MessageDispatcher.getGame().gameData.getBotSlot(((BotBuildingScript) this.getScript()).selectedSlot).currentAction != null && MessageDispatcher.getGame().gameData.getBotSlot(((BotBuildingScript) this.getScript()).selectedSlot).currentAction.equals(action)) {
                    Image activeSlotImage = new Image(new TextureRegion(MessageDispatcher.getGame().projectManager.getTextureRegion("ui-builders-active-slot")));
                    actionContainer.addActor(activeSlotImage);
                    activeSlotImage.setX(slotImage.getX());
                    activeSlotImage.setY(slotImage.getY());
                }
            } else {
                // locked, placeholder
                slotImage = new Image(new TextureRegion(MessageDispatcher.getGame().projectManager.getTextureRegion("ui-builders-empty-slot")));
                slotImage.setX(offsetX * (slotImage.getWidth() / 2) + offsetX * spacing);
                if (i % 2 == 0) {
                    slotImage.setY(slotImage.getHeight() + extra);
                } else {
                    slotImage.setY(0);
                }
                actionContainer.addActor(slotImage);
            }
            i++;
        }

        // Adds placeholder slots until the grid holds 15: with 10 actions, slots 10 to 14 are
        // empty; with 15 or more actions, none are added.
        for (int j = 0; j < 15 - MessageDispatcher.getGame().saveData.botActions.size(); j++) {

            slotImage = new Image(new TextureRegion(MessageDispatcher.getGame().projectManager.getTextureRegion("ui-builders-empty-slot")));
            slotImage.setX(i * (slotImage.getWidth() / 2) + i * spacing);
            if (i % 2 == 0) {
                slotImage.setY(slotImage.getHeight() + extra);
            } else {
                slotImage.setY(0);
            }
            actionContainer.addActor(slotImage);
            i++;
        }
    }

    /**
     * Called by the rename dialog after the bot is renamed.
     */
    public void setBotName(String name) {
        botNameLabel.setText(name);
    }
}
