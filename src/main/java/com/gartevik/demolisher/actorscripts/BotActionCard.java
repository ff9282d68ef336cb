/*
 * Shows one bot action as a card: the action's image, title and wrapped description, plus a learn
 * button with the price material's icon and a cost label. The constructor registers the card as a
 * message observer before filling the widgets, so later RESOURCE_AMOUNT_CHANGED messages recompute
 * the cost label through refreshCost. Clicking the learn button passes the card's action to the
 * Listener, which must be set through setListener before the first click because the click handler
 * calls it without a null check.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.util.PaletteColors;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BotActionCard implements MessageObserver {

    /**
     * Callback the card invokes with its own action when the learn button is clicked.
     */
    public interface Listener {
        void onActionSelected(BotActionData data);
    }

    private final CompositeActor root;
    private final BotActionData action;
    private Listener listener;
    private Label costLabel;
    private CompositeActor learnButton;

    /**
     * The root must contain "img", "name", "desc" and "learnBtn", with "cost" and "icon" inside
     * "learnBtn", because build casts each lookup directly.
     */
    public BotActionCard(CompositeActor root, BotActionData action) {
        MessageDispatcher.register(this);
        this.root = root;
        this.action = action;
        build();
    }

    private void build() {
        Image img = (Image) root.getItem("img");
        img.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(action.getRegion())));

        Label name = (Label) root.getItem("name");
        name.setText(action.getTitle());

        Label desc = (Label) root.getItem("desc");
        desc.setWrap(true);
        desc.setText(action.getDescription());

        learnButton = (CompositeActor) root.getItem("learnBtn");

        learnButton.addScript(new PressFeedbackScript());

        costLabel = (Label) learnButton.getItem("cost");
        // This stock/price text is provisional: refreshCost at the end of build replaces it and
        // sets the matching color.
        costLabel.setText(MessageDispatcher.getGame().gameData.getMaterialAmount(action.getPrice().material) + "/" + action.getPrice().count.getValue());

        Image icon = (Image) learnButton.getItem("icon");

        // The price icon comes from the UI texture cache keyed by the price material, while the
        // card image comes from the project manager by the action's region name.
        TextureRegion region = UiTextureCache.findRegion(action.getPrice().material);

        icon.setDrawable(new TextureRegionDrawable(region));

        learnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                listener.onActionSelected(action);
            }
        });

        refreshCost();
    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }

    /**
     * When affordable, shows price/price in Color.WHITE; otherwise stock/price in red. With a price of
     * 5, stock 7 shows "5/5" and stock 3 shows "3/5".
     */
    private void refreshCost() {
        // Affordability means stock greater than or equal to price, so stock 5 against a price of
        // 5 already counts as affordable and shows white.
        if (MessageDispatcher.getGame().gameData.getMaterialAmount(action.getPrice().material) >= action.getPrice().count.getValue()) {
            costLabel.setColor(Color.WHITE);
            costLabel.setText(action.getPrice().count.getValue() + "/" + action.getPrice().count.getValue());
        } else {
            costLabel.setColor(PaletteColors.RED);
            costLabel.setText(MessageDispatcher.getGame().gameData.getMaterialAmount(action.getPrice().material) + "/" + action.getPrice().count.getValue());
        }
    }

    @Override
    public void onMessage(String msg, Object data) {
        // Only RESOURCE_AMOUNT_CHANGED, the single name returned by getMessages, is handled; the
        // message data is ignored and the stock is re-read from game data.
        switch (msg) {
            case "RESOURCE_AMOUNT_CHANGED":
                refreshCost();
                break;
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
