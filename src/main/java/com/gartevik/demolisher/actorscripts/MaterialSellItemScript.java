/*
 * Drives one row of a material-selling panel: it shows a material's name, icon and owned amount,
 * lets the player pick a quantity with a slider, and turns that quantity into cash. setMaterial
 * must run after init, because it fills the widgets that init looks up. It stores the resource id
 * and unit price that the slider listener, the sell button and the message handler all read.
 * Selling spends the resources, adds the cash and saves, then re-reads the stock through
 * updateSellState, which also runs whenever a RESOURCE_AMOUNT_CHANGED message names this row's
 * resource.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.ui.tooltip.Tooltip;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.ParamMap;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class MaterialSellItemScript implements MessageObserver, IActorScript {

    private MainGame game;
    private CompositeActor root;
    private Label nameLabel;
    private Image icon;
    /**
     * Public so owners can reach the button directly; it is touch-disabled and tinted red while
     * the player owns none of the material.
     */
    public CompositeActor sellButton;
    private Label earningLabel;
    private String resourceId;
    private SliderScript amountChanger;
    private CompositeActor amountChangerActor;
    /**
     * Price per unit, set by setMaterial; every earning shown or paid is this value times the
     * chosen amount.
     */
    private int unitPrice;

    /**
     * Registers with the dispatcher at construction, before init has run; the widget fields are
     * only filled once init is called.
     */
    public MaterialSellItemScript(MainGame game) {
        this.game = game;
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor actor) {
        this.root = actor;
        nameLabel = (Label) this.root.getItem("nameLbl");
        earningLabel = (Label) this.root.getItem("earningAmount");
        icon = (Image) actor.getItem("img");
        icon.setOrigin(Align.center);
        sellButton = (CompositeActor) this.root.getItem("sellBtn");
        sellButton.addScript(new PressFeedbackScript());

        amountChanger = new SliderScript();
        amountChangerActor = (CompositeActor) root.getItem("amountChanger");
        amountChangerActor.addScript(amountChanger);

        // Keeps the earning label in step with the slider, e.g. 3 units at a unit price of 25 show
        // 75.
        amountChanger.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                int value = amountChanger.getValue();
                earningLabel.setText(Integer.toString(value * unitPrice));
            }
        });

        // show tooltip on click
        icon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                String regionName = game.saveData.materials.get(resourceId).getTags().contains("craftable", false) ? game.saveData.materials.get(resourceId).getRegionName(UiTextureCache.PREFIX) : game.saveData.materials.get(resourceId).getRegionName(UiTextureCache.PREFIX);

                // The tooltip shows the material's UI region, title and description from save
                // data, looked up by the resourceId that setMaterial stored.
                game.soundEffects.tooltip.show(
                        icon,
                        Tooltip.Direction.top,
                        regionName,
                        game.saveData.materials.get(resourceId).getTitle(),
                        game.saveData.materials.get(resourceId).getDescription()
                );

                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Stopping the event keeps the touch from reaching other listeners, and returning
                // false means this listener gets no touchUp for it.
                event.stop();
                return false;
            }
        });

        sellButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("coin");
                int value = amountChanger.getValue();
                sell(value);

            }
        });
    }

    /**
     * value is the unit price, not a quantity.
     */
    public void setMaterial(String resource, int value) {
        this.resourceId = resource;
        this.unitPrice = value;
        MaterialVO vo = game.saveData.materials.get(resource);
        nameLabel.setText(vo.getTitle().toUpperCase());

        com.badlogic.gdx.graphics.g2d.TextureRegion region = UiTextureCache.findRegion(vo.getName(), true);
        // If no texture region is found, the icon keeps its previous drawable and size.
        if (region != null) {
            icon.setOrigin(Align.center);
            icon.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(region));
            icon.setWidth(region.getRegionWidth());
            icon.setHeight(region.getRegionHeight());
        }

        icon.clearActions();
        // Short pulse to mark the change: up to 1.2x in 0.125 s and back in another 0.125 s;
        // clearing actions first stops an earlier pulse from stacking when materials switch
        // quickly.
        icon.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.125f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.125f, Interpolation.pow2)));

        amountChanger.setMinValue(1);
        amountChanger.setMaxValue(game.gameData.getMaterialAmount(resource));

        // In unlimited mode the slider starts at one unit, otherwise at the whole owned stock.
        if (game.gameData.isUnlimited()) {
            amountChanger.setValue(1);
        } else {
            amountChanger.setValue(game.gameData.getMaterialAmount(resource));
        }

        updateSellState();
    }

    /**
     * Returned as float; sell casts it back to int before adding cash.
     */
    private float earningFor(int amount) {
        return unitPrice * amount;
    }

    /**
     * The resources are spent before the cash is added and the save is written, and
     * updateSellState runs afterwards so the slider's range reflects the reduced stock before
     * ITEM_SOLD_PORTAL is sent with the resource id and count.
     */
    private void sell(int amount) {
        MessageDispatcher.getGame().lifecycle.playSound("coin");
        PriceVO price = new PriceVO();
        // PriceVO holds amounts as strings keyed by resource id.
        price.resources.put(resourceId, String.valueOf(amount));
        MessageDispatcher.getGame().gameData.spend(price);

        MessageDispatcher.getGame().gameData.addCash((int) earningFor(amount));
        MessageDispatcher.getGame().dataSource.save();
        updateSellState();
        MessageDispatcher.dispatch("ITEM_SOLD_PORTAL", "resource", resourceId, "count", Integer.valueOf(amount));
    }

    /**
     * Reads the current owned amount and makes it the slider maximum. With nothing left, the
     * button is disabled and tinted red, and the slider is set to 0 and hidden. Otherwise the
     * button gets its default tint and takes touches again, and the slider is set to 1 and shown.
     */
    private void updateSellState() {
        int amount = game.gameData.getMaterialAmount(resourceId);
        this.amountChanger.setMaxValue(amount);
        if (amount <= 0) {
            this.sellButton.setTouchable(Touchable.disabled);
            ActorTint.tintRedRecursive(sellButton);
            this.amountChanger.setMaxValue(amount);
            this.amountChanger.setValue(0);
            amountChangerActor.setVisible(false);
        } else {
            this.sellButton.setTouchable(Touchable.enabled);
            ActorTint.tintDefaultRecursive(sellButton);
            this.amountChanger.setValue(1);
            amountChangerActor.setVisible(true);
        }
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String messageType, Object params) {
        if (messageType.equals("RESOURCE_AMOUNT_CHANGED")) {
            ParamMap map = (ParamMap) params;
            // Only messages for this row's resource refresh it; before setMaterial the id is null
            // and every message is ignored.
            if (this.resourceId != null && this.resourceId.equals(map.get("item_id"))) {
                updateSellState();
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

}
