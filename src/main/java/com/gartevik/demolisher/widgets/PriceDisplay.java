/*
 * Fills a price panel with up to three icon-and-amount slots (img0..img2 and lblPrice0..lblPrice2)
 * for a coin, crystal or multi-resource price taken from a PriceVO. setPrice sets icons, tooltips
 * and labels, then shows only the slots it filled, together with the plusPrice separators between
 * them. refreshAffordability later updates only the label text and colour from current holdings,
 * so it relies on setPrice having already laid out the same price. Labels turn red when the player
 * holds less than the amount. Click tooltips read tooltipParent at click time, so setTooltipParent
 * can be called before or after setPrice.
 */
package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.ui.tooltip.Tooltip;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class PriceDisplay {

    MainGame game;
    CompositeActor container;
    PriceVO price;
    private int itemIndex;
    private CompositeActor tooltipParent;
    /**
     * Number of slots updateVisibility walks; the layout must provide img and lblPrice for every
     * index below it and plusPrice for every index below maxItems - 1.
     */
    final int maxItems = 3;
    private Color enoughColor = new Color(1, 1, 1, 1);
    /**
     * Red used for a slot the player cannot afford.
     */
    private Color notEnoughColor = new Color(245f / 255f, 38f / 255f, 9f / 255f, 1f);

    public PriceDisplay(CompositeActor container, MainGame game) {
        this.container = container;
        this.game = game;

    }

    public void setPrice(PriceVO price) {
        this.price = price;
        updateDisplay();
    }

    private void updateDisplay() {
        // itemIndex counts the slots filled below; updateVisibility then shows exactly that many.
        itemIndex = 0;
        if (price.isCoinPrice()) { // Coin price
            final String coinsTitle = MessageDispatcher.localize("$CD_CURRENCY_COIN");

            Image image = (Image) container.getItem("img" + itemIndex);
            final Image finalImage = image;
            // Opens a coin tooltip anchored to the icon, placed inside tooltipParent when one is
            // set.
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");

                    if (tooltipParent == null) {
                        game.soundEffects.tooltip.show(finalImage, Tooltip.Direction.top, "ui-main-coin-icon", coinsTitle, "");
                    } else {
                        game.soundEffects.tooltip.show(tooltipParent, finalImage, Tooltip.Direction.top, "ui-main-coin-icon", coinsTitle, "");
                    }
                }
            });
            TextureRegion tr = game.projectManager.getTextureRegion("ui-main-coin-icon");
            if (tr == null) {
                tr = game.projectManager.getTextureRegion("ui-main-coin-icon");
            }
            image.setDrawable(new TextureRegionDrawable(tr));
            image.setWidth(GameContext.pixelsToWorldHeight(50) / tr.getRegionHeight() * tr.getRegionWidth());
            float scale = GameContext.pixelsToWorldHeight(50) / tr.getRegionWidth();
            image.setHeight(tr.getRegionHeight() * scale);

            Label label = (Label) container.getItem("lblPrice" + itemIndex);
            String strPrice = price.coins;

            // Prices are stored as strings; a non-numeric value throws NumberFormatException here.
            int priceValue = Integer.parseInt(strPrice);
            CrystalCounter coins = game.gameData.getCash();
            // An affordable price reads "price/price" and any other reads "held/price": 30 coins
            // against a price of 50 gives "30/50" in red, while 80 coins gives "50/50" in white.
            if (coins.getCount() >= priceValue) {
                label.setColor(enoughColor);
                label.setText(strPrice + "/" + strPrice);
            } else {
                label.setColor(notEnoughColor);
                label.setText(coins.getCount() + "/" + strPrice);
            }

            itemIndex++;
        } else if (price.isCrystalPrice()) { // Crystal price
            Image image = (Image) container.getItem("img" + itemIndex);
            // Crystal slots get no tooltip; clearing removes any listener left on this slot by an
            // earlier price.
            image.clearListeners();
            TextureRegion tr = game.projectManager.getTextureRegion("ui-main-gem-icon");
            if (tr == null) {
                tr = game.projectManager.getTextureRegion("ui-main-gem-icon");
            }
            image.setDrawable(new TextureRegionDrawable(tr));
            // Scales the gem icon to 62 pixels of world height and sets the width from the same
            // scale to keep the aspect ratio.
            float scale = GameContext.pixelsToWorldHeight(62) / tr.getRegionHeight();
            image.setWidth(tr.getRegionWidth() * scale);
            Label label = (Label) container.getItem("lblPrice" + itemIndex);
            String strPrice = price.crystals;

            int priceValue = Integer.parseInt(strPrice);
            // Crystal labels show only the price, so the colour alone tells whether it is
            // affordable.
            if (game.gameData.getCrystals() >= priceValue) {
                label.setColor(enoughColor);
                label.setText(strPrice);
            } else {
                label.setColor(notEnoughColor);
                label.setText(strPrice);
            }

            itemIndex++;
        } else { // Resources price
            // Each resource takes the next slot, in the iteration order of the resources map.
            for (final String resourceId : price.resources.keySet()) {
                final String regionName = game.saveData.materials.get(resourceId).getRegionName(UiTextureCache.PREFIX);

                Image image = (Image) container.getItem("img" + itemIndex);
                final Image finalImage = image;
                // Clearing first keeps one tooltip listener per slot when setPrice is called
                // again.
                image.clearListeners();
                image.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        MessageDispatcher.getGame().lifecycle.playSound("button_click");

                        if (tooltipParent == null) {
                            game.soundEffects.tooltip.show(finalImage, Tooltip.Direction.top, regionName, game.saveData.materials.get(resourceId).getTitle(), game.saveData.materials.get(resourceId).getDescription());
                        } else {
                            game.soundEffects.tooltip.show(tooltipParent, finalImage, Tooltip.Direction.top, regionName, game.saveData.materials.get(resourceId).getTitle(), game.saveData.materials.get(resourceId).getDescription());
                        }
                    }
                });
                TextureRegion tr = UiTextureCache.findRegion(resourceId);
                image.setDrawable(new TextureRegionDrawable(tr));

                Label label = (Label) container.getItem("lblPrice" + itemIndex);
                String strPrice = price.resources.get(resourceId);

                int priceValue = Integer.parseInt(strPrice);
                CrystalCounter resourceCount = game.gameData.getMaterials().get(resourceId);
                // A material the player has never held has no counter, so a new CrystalCounter is
                // used to let the comparison run.
                if (resourceCount == null) {
                    resourceCount = new CrystalCounter();
                }
                if (resourceCount.getCount() >= priceValue) {
                    // setting default color
                    label.setColor(enoughColor);
                    label.setText(strPrice + "/" + strPrice);
                } else {
                    label.setColor(notEnoughColor);
                    label.setText(resourceCount.getCount() + "/" + strPrice);
                }
                itemIndex++;
            }
        }

        updateVisibility();
    }

    /**
     * Recolours the labels after holdings change, without rebuilding icons or listeners, and does
     * nothing until a price has been set. Crystal labels keep their text and change only colour.
     */
    public void refreshAffordability() {
        // Slots are counted in the same order as updateDisplay, so each amount goes back to the
        // label it was first written to; visibility is left as it is.
        itemIndex = 0;
        if (price != null) {
            if (price.isCoinPrice()) {
                CrystalCounter counter = game.gameData.getCash();
                if (counter == null) {
                    counter = new CrystalCounter();
                }
                String strPrice = price.coins;
                Label label = (Label) container.getItem("lblPrice" + itemIndex);
                int priceValue = Integer.parseInt(strPrice);

                if (counter.getCount() >= priceValue) {
                    label.setColor(Color.WHITE);
                    label.setText(strPrice + "/" + strPrice);
                } else {
                    label.setColor(notEnoughColor);
                    label.setText(counter.getCount() + "/" + strPrice);
                }
                itemIndex++;
            } else if (price.isCrystalPrice()) {


                Label label = (Label) container.getItem("lblPrice" + itemIndex);

                int priceValue = Integer.parseInt(price.crystals);


                if (game.gameData.getCrystals() >= priceValue) {
                    label.setColor(Color.WHITE);
                } else {
                    label.setColor(notEnoughColor);
                }
                itemIndex++;
            } else {
                for (String resource : price.resources.keySet()) {
                    CrystalCounter resourceCount = game.gameData.getMaterials().get(resource);
                    if (resourceCount == null) {
                        resourceCount = new CrystalCounter();
                    }
                    String strPrice = price.resources.get(resource);
                    Label label = (Label) container.getItem("lblPrice" + itemIndex);
                    int priceValue = Integer.parseInt(strPrice);
                    if (resourceCount.getCount() >= priceValue) {
                        label.setColor(Color.WHITE);
                        label.setText(strPrice + "/" + strPrice);
                    } else {
                        label.setColor(notEnoughColor);
                        label.setText(resourceCount.getCount() + "/" + strPrice);
                    }
                    itemIndex++;
                }
            }
        }
    }

    /**
     * Slot i and the plus sign before it (plusPrice i-1) show only when i was filled: with two
     * resources, img0, img1 and plusPrice0 show, while img2, lblPrice2 and plusPrice1 hide.
     */
    private void updateVisibility() {
        boolean flag;
        for (int i = 0; i < maxItems; i++) {
            flag = i < itemIndex;
            container.getItem("img" + i).setVisible(flag);
            container.getItem("lblPrice" + i).setVisible(flag);
            if (i > 0) {
                container.getItem("plusPrice" + (i - 1)).setVisible(flag);
            }
        }
    }

    /**
     * Read by the click listeners each time a tooltip opens.
     */
    public void setTooltipParent(CompositeActor tooltipParent) {
        this.tooltipParent = tooltipParent;
    }
}
