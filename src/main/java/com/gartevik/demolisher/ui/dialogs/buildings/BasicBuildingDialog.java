/*
 * Builds the standard building panel: a header with the building name, level label and info
 * button, then a body supplied by the subclass, then a row of action buttons made from the
 * script's display names. init runs from the BuildingDialog constructor, calls super.init first so
 * the content group exists, stacks the three parts in mainTable, packs it, and sizes content to
 * match. Each button click plays a sound and goes through onButtonClicked, which subclasses
 * override and fall back on for Move, Boost and Upgrade. createButtons fills buttonActors and the
 * buttons map together, and rebuildButtons lays the fresh actors out again.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.actorscripts.BoostItemScript;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.ui.dialogs.BoostDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;

public abstract class BasicBuildingDialog<T extends BuildingScript> extends BuildingDialog<T> {

    /**
     * Maps each display name to its button actor, holding the same actors as buttonActors, so
     * buttons can be enabled or disabled by name.
     */
    protected HashMap<String, CompositeActor> buttons;
    private CompositeActor headerActor;
    private CompositeActor bodyActor;
    private Table mainTable;
    private Table buttonTable;
    /**
     * Keeps buttons in display-name order, which sets their left-to-right order in buttonTable.
     */
    private Array<CompositeActor> buttonActors;
    private CompositeActor upgradeButton;
    private Label levelLabel;

    public BasicBuildingDialog(T script) {
        super(script);
    }

    @Override
    public void init() {
        // Must run first, because it creates the content group that mainTable is added to below.
        super.init();
        mainTable = new Table();
        buttonTable = new Table();
        mainTable.add(getHeader()).padBottom(GameContext.pixelsToWorldWidth(5)).left().padLeft(20f).row();
        bodyActor = createBody();
        mainTable.add(bodyActor).row();

        buttonActors = new Array<CompositeActor>();
        // Both collections must exist before createButtons, which clears them and then fills them.
        buttons = new HashMap();
        createButtons();

        for (CompositeActor item : buttonActors) {
            buttonTable.add(item).pad(0, GameContext.pixelsToWorldWidth(11), 0, GameContext.pixelsToWorldWidth(11));
        }

        mainTable.add(buttonTable).padBottom(GameContext.pixelsToWorldWidth(12)).padTop(GameContext.pixelsToWorldWidth(12));

        content.addActor(mainTable);
        // pack sizes mainTable to its preferred size; content takes that size so showContent can
        // center it by width and use its height.
        mainTable.pack();
        content.setWidth(mainTable.getWidth());
        content.setHeight(mainTable.getHeight());
    }

    protected CompositeActor getHeader() {
        // Built once and cached; levelLabel is only assigned here, so updateLevel relies on the
        // header having been created, which init does.
        if (headerActor == null) {
            headerActor = MessageDispatcher.getGame().stage.createActor("basicDialogHeader");

            headerActor.getItem("name", Label.class).setText(script.getBlueprint().name.toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));
            levelLabel = headerActor.getItem("lvl", Label.class);
            // Turns on markup parsing in the label font's data so colour tags in the localized
            // level text are rendered.
            levelLabel.getStyle().font.getData().markupEnabled = true;
            // The stored level is zero-based and shown one-based: currentLevel 0 shows as 1.
            levelLabel.setText(MessageDispatcher.localize("$O2D_LBL_LEVEL_1", script.getBuilding().currentLevel + 1));
            headerActor.getItem("infoBtn").addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    super.clicked(event, x, y);
                    MessageDispatcher.getGame().dialogManager.infoDialog.show(script.getBlueprint().description, script.getBlueprint().name);
                }
            });
        }

        return headerActor;
    }

    protected abstract CompositeActor createBody();

    protected void createButtons() {
        buttonActors.clear();
        buttons.clear();
        for (final String name : script.getDisplayNames()) {
            // The actor name is the prefix plus the display name, so "Move" loads
            // "actionButtonMove".
            CompositeActor item = MessageDispatcher.getGame().stage.createActor("actionButton" + name);
            item.addScript(new PressFeedbackScript());
            Label labelComp = (Label) item.getItem("text");

            // The text item is optional; when it is present, its text is upper-cased in place.
            if (labelComp != null) {
                labelComp.setText(labelComp.getText().toString().toUpperCase());
            }

            item.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    onButtonClicked(name);
                }
            });

            buttonActors.add(item);
            buttons.put(name, item);

            // Boost buttons get a BoostItemScript; the Upgrade button is kept in upgradeButton and
            // greyed out at once if the script is already at max level.
            if (name.equals("Boost")) {
                item.addScript(new BoostItemScript(script));
            } else if (name.equals("Upgrade")) {
                upgradeButton = item;
                if (script.maxLevelReached) disableUpgrade();
            }
        }
    }

    /**
     * Subclasses override this and pass unhandled names here; names other than Move, Boost and
     * Upgrade do nothing.
     */
    public void onButtonClicked(String name) {

        if (name.equals("Move")) {
            reposition();
        } else if (name.equals("Boost")) {
            boost();
        } else if (name.equals("Upgrade")) {
            upgrade();
        }
    }

    private void upgrade() {
        // Only opens when another upgrade exists: with 3 upgrades, level 1 gives 2 < 3 and opens,
        // while level 2 gives 3 < 3 and does nothing.
        if (script.getBuilding().currentLevel + 1 < script.getBlueprint().upgrades.size) {
            // Pressing Upgrade again while the upgrade dialog is shown closes it instead of
            // repopulating it.
            if (MessageDispatcher.getGame().dialogManager.buildingUpgradeDialog.shown) {
                MessageDispatcher.getGame().dialogManager.buildingUpgradeDialog.close();
            } else {
                MessageDispatcher.getGame().dialogManager.buildingUpgradeDialog.populate(script, getTableHeight());
            }
        }
    }

    @Override
    public void updateLevel() {
        this.levelLabel.setText(MessageDispatcher.localize("$O2D_LBL_LEVEL_1", this.script.getBuilding().currentLevel + 1));
    }

    private void boost() {

        // The boost dialog opens only when no boost is active; activation happens only when the
        // player confirms it.
        if (!script.isBoostActive()) {

            MessageDispatcher.getGame().dialogManager.applyBoostDialog.show(script.getBlueprint(), new BoostDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                    getScript().activateBoost();
                }
            });

        }
    }

    private void reposition() {
        // Sends the script as message data so the listener knows which building to move.
        MessageDispatcher.dispatch("REPOSITION_BUTTON_PRESSED", script);
    }

    @Override
    public void refresh() {

    }

    protected CompositeActor getBody() {
        return bodyActor;
    }

    public CompositeActor getButton(String name) {
        return buttons.get(name);
    }

    public float getTableHeight() {
        return mainTable.getHeight();
    }

    /**
     * upgradeButton is only set when the display names include "Upgrade".
     */
    public void disableUpgrade() {
        ActorTint.tintRedRecursive(upgradeButton);
        upgradeButton.setTouchable(Touchable.disabled);
        upgradeButton.getColor().a = 0.5f;
    }

    /**
     * Tints the button red, blocks touches and halves its alpha; enableButton restores the default
     * tint, touchability and full alpha. An unknown name gives a null button.
     */
    public void disableButton(String buttonName) {
        CompositeActor button = buttons.get(buttonName);
        ActorTint.tintRedRecursive(button);
        button.setTouchable(Touchable.disabled);
        button.getColor().a = 0.5f;
    }

    public void enableButton(String buttonName) {
        CompositeActor button = buttons.get(buttonName);
        ActorTint.tintDefaultRecursive(button);
        button.setTouchable(Touchable.enabled);
        button.getColor().a = 1f;
    }

    public void rebuildButtons() {
        // createButtons replaces the actors in the list and map, so the table is cleared and
        // refilled with the same 11-pixel side padding used in init.
        createButtons();
        buttonTable.clear();
        for (final CompositeActor item : buttonActors) {
            buttonTable.add(item).pad(0, GameContext.pixelsToWorldWidth(11), 0, GameContext.pixelsToWorldWidth(11));
        }
    }
}
