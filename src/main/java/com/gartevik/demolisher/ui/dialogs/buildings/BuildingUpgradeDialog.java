/*
 * Dialog that lists a building's upgrade requirements, price and duration, and starts the upgrade
 * when the player can pay. init builds the row table and wires the upgrade button once. populate
 * fills the dialog for one building, creates the price widget, updates button state and opens the
 * dialog. Pressing the button runs upgrade, which hands the building to the bot manager with a
 * provider that spends, upgrades, levels up and saves. refresh needs populate to have run first,
 * because the price widget and price are only created there.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.widgets.PriceDisplay;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BuildingUpgradeDialog extends BaseDialog {

    private Table upgradeList;
    private CompositeActor container;
    private CompositeActor upgradeBtn;
    private PriceDisplay priceController;
    private PriceVO price;

    private Label upgradeTimeLabel;

    private BuildingScript buildingScript;
    private CompositeActor rootActor;

    public BuildingUpgradeDialog(DialogManager dialogManager, CompositeActor dialogContainer) {
        super(dialogManager, dialogContainer);
    }

    @Override
    public void init(CompositeActor item) {
        super.init(item);

        rootActor = item;

        // The table fills the container and is cleared and refilled on every populate.
        upgradeList = new Table();

        container = (CompositeActor) item.getItem("container");
        container.addActor(upgradeList);
        upgradeList.setFillParent(true);

        // The button and time label are looked up on the base dialog's actor, while the container
        // comes from item.
        upgradeBtn = (CompositeActor) actor.getItem("upgradeBtn");
        upgradeBtn.addScript(new PressFeedbackScript());

        // The click only plays a sound and calls upgrade. If the player can't pay, nothing else
        // happens.
        upgradeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super
                        .clicked(event, x, y);

                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                upgrade();
            }
        });

        upgradeTimeLabel = (Label) actor.getItem("upgradeTime");
    }

    public void populate(BuildingScript buildingScript, float offset) {
        // Clearing first stops rows from a previously shown building from piling up.
        upgradeList.clear();

        this.buildingScript = buildingScript;

        // Each requirement gets its own row from the "buildingUpgradeRow" template, with name, val
        // and nextVal set from its title, description and icon.
        for (int i = 0; i < buildingScript.createDialog().requirements.size; i++) {
            CompositeActor rowActor = MessageDispatcher.getGame().stage.createActor("buildingUpgradeRow");
            Label nameLabel = (Label) rowActor.getItem("name");
            Label valLabel = (Label) rowActor.getItem("val");
            Label nextValLabel = (Label) rowActor.getItem("nextVal");

            upgradeList.add(rowActor).pad(10.0f).row();

            nameLabel.setText(buildingScript.createDialog().requirements.get(i).title);
            valLabel.setText(buildingScript.createDialog().requirements.get(i).description);
            nextValLabel.setText(buildingScript.createDialog().requirements.get(i).icon);
        }

        // Only the building with id "smelting_building" runs the max-level check before the price
        // and time are read.
        if (buildingScript.getBlueprint().id.equals("smelting_building")) {
            buildingScript.checkMaxLevel();
        }

        price = buildingScript.createDialog().price;

        // A new price widget is built on every populate, so its tooltip parent and price are set
        // again each time.
        priceController = new PriceDisplay((CompositeActor) this.getActor().getItem("priceWidget"), MessageDispatcher.getGame());
        priceController.setTooltipParent(rootActor);
        priceController.setPrice(price);

        upgradeTimeLabel.setText(TimeCache.formatHms(buildingScript.createDialog().count));

        // refresh must come after the price is set, because it reads price through canAfford.
        refresh();
        open();

        // The dialog sits 25 pixels, converted to world units, above the given offset.
        setActorY(GameContext.pixelsToWorldWidth(25.0f) + offset);
    }

    private void upgrade() {
        // Affordability is checked again here, so a stale button state can't start an unaffordable
        // upgrade.
        if (getUnderwaterGame().gameData.canAfford(price)) {
            getUnderwaterGame().sceneLoader.getSystem(BotManager.class).requestBuilding(new BotManager.ScriptProvider() {
                // Spending, upgrading, levelling up and saving all happen only when the bot
                // manager asks for the script, not at click time. close runs at once either way.
                @Override
                public BuildingScript getScript() {
                    getUnderwaterGame().gameData.spend(price);
                    buildingScript.upgrade(buildingScript.createDialog().count);
                    buildingScript.levelUp();
                    buildingScript.startEffectWithNotification();
                    getUnderwaterGame().dataSource.save();
                    return buildingScript;
                }
            });

            close();
        }
    }

    @Override
    public void open() {
        super.open();
        game.updateOverlayZIndex();
    }

    @Override
    public void close() {
        super.close();
    }

    public void refresh() {
        priceController.refreshAffordability();
        updateButtonState();
    }

    private void updateButtonState() {
        // An affordable upgrade gets an enabled button with default tint. Otherwise the button
        // can't be touched and is tinted red.
        if (getUnderwaterGame().gameData.canAfford(price)) {
            upgradeBtn.setTouchable(Touchable.enabled);
            ActorTint.tintDefaultRecursive(upgradeBtn);
        } else {
            upgradeBtn.setTouchable(Touchable.disabled);
            ActorTint.tintRedRecursive(upgradeBtn);
        }
    }
}
