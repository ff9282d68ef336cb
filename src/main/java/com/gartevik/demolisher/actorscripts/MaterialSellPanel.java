/*
 * Drives a warehouse side panel that sells a chosen quantity of one material for cash. init wires
 * the labels, images, sell button and a SliderScript quantity control; showItem then selects a
 * material id, fills name, stock and unit price, and sets the slider range to 1 through the
 * current stock. Moving the slider updates the earning label, tapping the image opens a tooltip,
 * and the sell button runs sell, which takes stock, pays cash, notifies, saves and drops the item
 * from the warehouse dialog once its stock runs out. showItem must run before any slider change,
 * tap or sale, since each of those looks up the material by the selected id.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.ui.tooltip.Tooltip;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.ParamMap;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class MaterialSellPanel implements MessageObserver, IActorScript {

    public CompositeActor sellButton;
    /**
     * Id of the material showItem last selected; null until then, which onMessage checks before
     * comparing ids.
     */
    private String selectedItemId;
    private Label amountLabel, typeLabel, priceLabel, earningLabel, nameLabel;
    private Image background, image, frame;
    private final MainGame game;
    private SliderScript amountChanger;
    private CompositeActor amountChangerActor;
    private CompositeActor root;

    /**
     * Registers for messages at construction; the widget fields stay null until init receives the
     * panel's composite.
     */
    public MaterialSellPanel(MainGame game) {
        this.game = game;
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor ca) {
        root = ca;

        nameLabel = (Label) ca.getItem("nameLbl");
        typeLabel = (Label) ca.getItem("typeLbl");
        amountLabel = (Label) ca.getItem("amountLbl");
        priceLabel = (Label) ca.getItem("priceLbl");
        earningLabel = (Label) ca.getItem("earningAmount");
        background = (Image) ca.getItem("bg");
        frame = (Image) ca.getItem("fr");
        image = (Image) ca.getItem("img");
        // Centering the origin makes the scale pop in showItem grow and shrink around the image's
        // middle rather than its corner.
        image.setOrigin(Align.center);
        sellButton = (CompositeActor) ca.getItem("sellBtn");
        sellButton.addScript(new PressFeedbackScript());

        amountChanger = new SliderScript();
        amountChangerActor = (CompositeActor) ca.getItem("amountChanger");
        amountChangerActor.addScript(amountChanger);

        amountChanger.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int amount = amountChanger.getValue();
                // Earning is unit cost times the slider value, with no stock clamping here; cost 3
                // and value 4 show "12".
                earningLabel.setText("" + (game.saveData.materials.get(selectedItemId).getCost() * amount));
            }
        });

        image.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                String regionName = game.saveData.materials.get(selectedItemId).getTags().contains("craftable", false) ? game.saveData.materials.get(selectedItemId).getRegionName(UiTextureCache.PREFIX) :
                        game.saveData.materials.get(selectedItemId).getRegionName(UiTextureCache.PREFIX);

                game.soundEffects.tooltip.show(image, Tooltip.Direction.top, regionName, game.saveData.materials.get(selectedItemId).getTitle(), game.saveData.materials.get(selectedItemId).getDescription());
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                event.stop();
                return false;
            }
        });

        sellButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("coin");

                int amount = amountChanger.getValue();
                sell(amount);
            }
        });
    }

    public void showItem(String resourceId) {
        // The slider runs from 1 to the current stock; in unlimited mode it starts at 1, otherwise
        // at the full stock, so stock 8 gives a default sale of all 8.
        selectedItemId = resourceId;
        MaterialVO material = game.saveData.materials.get(resourceId);
        nameLabel.setText("" + material.getTitle().toUpperCase(game.projectManager.getLocale()));
        amountLabel.setText("" + game.gameData.getMaterialAmount(resourceId));
        priceLabel.setText("" + game.saveData.materials.get(resourceId).getCost());

        // Only materials tagged "craft" get the craftable background and frame, each sized to its
        // texture region; all others hide both images.
        if (material.getTags().contains("craft", false)) {
            TextureRegion r = game.projectManager.getTextureRegion("ui-warehouse-craftable-bg");
            background.setDrawable(new TextureRegionDrawable(r));
            background.setWidth(r.getRegionWidth());
            background.setHeight(r.getRegionHeight());
            background.setVisible(true);

            r = game.projectManager.getTextureRegion("ui-warehouse-craftable-fr");
            frame.setDrawable(new TextureRegionDrawable(r));
            frame.setWidth(r.getRegionWidth());
            frame.setHeight(r.getRegionHeight());
            frame.setVisible(true);
        } else {
            background.setVisible(false);
            frame.setVisible(false);
        }

        TextureRegion region = UiTextureCache.findRegion(material.getName(), true);
        // When the cache has no region for the material name, the image keeps the drawable of the
        // previous selection.
        if (region != null) {
            image.setDrawable(new TextureRegionDrawable(region));
        }
        // Clearing first stops a pop still running from an earlier selection from stacking with
        // the new one: scale 1.2 over 0.125 seconds, then back to 1.0 over 0.125 seconds.
        image.clearActions();

        image.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.125f, Interpolation.pow2), Actions.scaleTo(1.0f, 1.0f, 0.125f, Interpolation.pow2)));
        amountChanger.setMinValue(1);
        amountChanger.setMaxValue(game.gameData.getMaterialAmount(resourceId));

        if (game.gameData.isUnlimited()) {
            amountChanger.setValue(1);
        } else {
            amountChanger.setValue(game.gameData.getMaterialAmount(resourceId));
        }
    }

    /**
     * Returns unit cost times the clamped amount times a scale of 1; cost 3, stock 2 and amount 5
     * give 6.0.
     */
    private float computePrice(int amount, String resource) {
        Float costScale = 1.0f;
        // Never pay for more than is in stock.
        int realAmount = game.gameData.getMaterialAmount(resource) < amount ? game.gameData.getMaterialAmount(resource) : amount;
        float basePrice = game.saveData.materials.get(resource).getCost();
        return basePrice * realAmount * costScale;
    }

    /**
     * Trace with cost 3, stock 10, amount 4: price 12.0, stock drops to 6, cash rises by
     * ceil(12.0) = 12, the slider max becomes 6 with value 6 (or 1 when unlimited), and the
     * earning label shows 18.
     */
    private void sell(int amount) {
        // A negative amount is replaced by 1; zero passes through unchanged.
        if (amount < 0) amount = 1;

        // When stock is below the requested amount the sale shrinks to the whole stock, so the
        // amount removed matches the amount computePrice pays for.
        if (!canAfford(amount)) amount = game.gameData.getMaterialAmount(selectedItemId);

        float price = computePrice(amount, selectedItemId);

        // The stock and cash changes come before the ITEM_SOLD dispatch and before the save.
        game.gameData.addMaterial(selectedItemId, amount * -1);
        game.gameData.addCash(MathUtils.ceil(price));
        amountChanger.setMaxValue(game.gameData.getMaterialAmount(selectedItemId));
        if (game.gameData.isUnlimited()) {
            amountChanger.setValue(1);
        } else {
            amountChanger.setValue(game.gameData.getMaterialAmount(selectedItemId));
        }

        // Recomputed from the reset slider value so the label matches the next default sale.
        earningLabel.setText("" + (game.saveData.materials.get(selectedItemId).getCost() * (amountChanger.getValue())));

        MessageDispatcher.dispatch("ITEM_SOLD", "resource", selectedItemId, "count", amount);

        game.hudLayer.spawnCoins(sellButton, MathUtils.ceil(price));

        game.dataSource.save();

        // At zero stock the item leaves the warehouse dialog's list, but this panel still holds
        // the selected id.
        if (game.gameData.getMaterialAmount(selectedItemId) <= 0) {
            game.dialogManager.warehouseDialog.removeItem(selectedItemId);
        }
    }

    private boolean canAfford(int amount) {
        return (game.gameData.getMaterialAmount(selectedItemId) >= amount);
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"HIDE_TOOLTIP", "RESOURCE_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String msg, Object data) {
        switch (msg) {
            case "HIDE_TOOLTIP":
                break;
            case "RESOURCE_AMOUNT_CHANGED": {
                // The data must be a ParamMap with an "item_id" entry; only the stock label of the
                // selected material is refreshed, not the slider range.
                ParamMap params = (ParamMap) data;
                if (selectedItemId != null && selectedItemId.equals(params.get("item_id"))) {
                    amountLabel.setText("" + game.gameData.getMaterialAmount(params.get("item_id")));
                }
                break;
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    /**
     * Restores default tint, touch and the slider; the amount and price labels are refilled only
     * by showItem.
     */
    public void showPanel() {
        ActorTint.tintDefaultRecursive(root);
        root.setTouchable(Touchable.enabled);
        amountChangerActor.setVisible(true);
    }

    public String getItem() {
        return selectedItemId;
    }

    /**
     * Tints the whole panel red, blocks touches, hides the slider and blanks every label except
     * the name.
     */
    public void hidePanel() {
        ActorTint.tintRedRecursive(root);
        root.setTouchable(Touchable.disabled);
        amountChangerActor.setVisible(false);
        amountLabel.setText("");
        priceLabel.setText("");
        typeLabel.setText("");
        earningLabel.setText("");
    }
}
