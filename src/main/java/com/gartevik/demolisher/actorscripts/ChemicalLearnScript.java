/*
 * Drives one chemical row: it shows the localized title, coin price and icon, and switches between
 * a learn panel and a choose panel depending on whether the chemical's name is already in the
 * learned list. A learn click spends the price, unlocks and saves, then flips to the choose panel.
 * A choose click hands the chemical to the callback and closes the recipe list popup. Every frame,
 * act tints the learn button red while the price can't be afforded. init must run before act,
 * since act reads learnButton and price.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.ChemicalConfigVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.ui.dialogs.ChemistryResourceDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ChemicalLearnScript implements IActorScript {


    private CompositeActor learnView;
    private CompositeActor chooseView;
    private CompositeActor learnButton;
    private CompositeActor chooseButton;

    private ChemicalConfigVO chemical;


    /**
     * Copied from chemical.coin in init, so it is 0 until then. Both the click handler and act
     * read this field at call time, not at registration time.
     */
    private int price;
    private ChemistryResourceDialog.ChemicalCallback chooseCallback;

    public ChemicalLearnScript(ChemicalConfigVO chemical, ChemistryResourceDialog.ChemicalCallback callback) {
        this.chemical = chemical;
        this.chooseCallback = callback;
    }

    @Override
    public void init(CompositeActor item) {
        Label icon = (Label) item.getItem("materialName");
        icon.setText(MessageDispatcher.localize(chemical.getTitle()));

        learnView = (CompositeActor) item.getItem("learnView");
        chooseView = (CompositeActor) item.getItem("chooseView");

        learnButton = (CompositeActor) learnView.getItem("learnBtn");
        learnButton.addScript(new PressFeedbackScript());
        learnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // When the price can't be afforded the click does nothing; the red tint from
                // updateLearnButton is the only feedback.
                if (MessageDispatcher.getGame().gameData.canAfford(new PriceVO(price))) {
                    MessageDispatcher.getGame().gameData.spend(new PriceVO(price));
                    MessageDispatcher.getGame().gameData.unlockChemical(chemical.name);
                    // Saving after the unlock persists both the coins spent and the new learned
                    // chemical before the view changes.
                    MessageDispatcher.getGame().dataSource.save();
                    showChooseView();
                }
            }
        });

        chooseButton = (CompositeActor) chooseView.getItem("chooseBtn");
        chooseButton.addScript(new PressFeedbackScript());
        chooseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The popup is closed after the callback, so the callback still runs while the
                // recipe list is open.
                chooseCallback.onChemicalSelected(chemical);
                MessageDispatcher.getGame().dialogManager.recipeListPopupDialog.close();
            }
        });


        Label priceLabel = (Label) learnButton.getItem("price");
        price = chemical.coin;
        priceLabel.setText(Integer.toString(price));

        Image icon2 = (Image) item.getItem("resultImg");
        TextureRegion buildingRegion = UiTextureCache.findRegion(chemical.name);
        if (buildingRegion != null) {
            icon2.setDrawable(new TextureRegionDrawable(buildingRegion));

            // The icon gets a fixed height of 30 pixels in world units and a width scaled by the
            // same factor; a 60x40 region gets width 60 * h / 40, that is 1.5h.
            float h = GameContext.pixelsToWorldHeight(30f);
            float w = h / buildingRegion.getRegionHeight();
            icon2.setWidth(buildingRegion.getRegionWidth() * w);
            icon2.setHeight(h);
            // Centres the icon vertically within the row.
            icon2.setY(item.getHeight() / 2f - icon2.getHeight() / 2f);
        }

        // contains with identity false compares by equals; a null list is treated as not learned
        // and shows the learn panel.
        Array<String> existingList = MessageDispatcher.getGame().gameData.getLearnedChemicalItems();
        if (existingList != null && existingList.contains(chemical.name, false)) {
            showChooseView();
        } else {
            showLearnView();
        }
    }

    private void showLearnView() {
        learnView.setVisible(true);
        chooseView.setVisible(false);
    }

    private void showChooseView() {
        chooseView.setVisible(true);
        learnView.setVisible(false);
    }

    private void updateLearnButton() {
        if (MessageDispatcher.getGame().gameData.canAfford(new PriceVO(price))) {
            ActorTint.tintDefaultRecursive(learnButton);
        } else {
            ActorTint.tintRedRecursive(learnButton);
        }
    }

    @Override
    public void act(float delta) {
        updateLearnButton();
    }

    @Override
    public void dispose() {

    }

}
