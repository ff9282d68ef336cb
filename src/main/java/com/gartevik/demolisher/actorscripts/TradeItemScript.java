/*
 * Keeps one trade row in step with a material's stock. It fills the icon, title, trade price and
 * owned count, enables the sell button only while the player owns some, and on a click hands the
 * material's name to the SellListener. All wiring happens in the constructor, so init does
 * nothing. The row is refreshed on every RESOURCE_AMOUNT_CHANGED message and also every five
 * seconds from act.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.logic.building.scripts.TradeBuildingScript;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class TradeItemScript implements MessageObserver, IActorScript {

    /**
     * Receives the material name of the row whose sell button was clicked.
     */
    public interface SellListener {
        void onSell(String resourceId);
    }

    private CompositeActor actor;
    private MaterialVO material;
    /**
     * Supplies the per-material trade cost shown in the price label.
     */
    private final TradeBuildingScript building;
    private Image icon;
    private Label nameLabel;
    private Label priceLabel;
    private Label countLabel;

    private CompositeActor sellButton;
    private SellListener listener;
    /**
     * Seconds accumulated since the last timed refresh.
     */
    private double elapsed;

    public TradeItemScript(CompositeActor actor, MaterialVO material, TradeBuildingScript building) {
        MessageDispatcher.register(this);
        this.actor = actor;
        this.material = material;
        this.building = building;

        icon = this.actor.getItem("icon", Image.class);
        nameLabel = this.actor.getItem("name", Label.class);
        priceLabel = this.actor.getItem("priceLbl", Label.class);
        countLabel = this.actor.getItem("itemsCountLbl", Label.class);
        sellButton = this.actor.getItem("sellBtn", CompositeActor.class);

        sellButton.addScript(new PressFeedbackScript());

        sellButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clicks made before setListener do nothing.
                if (listener != null) {
                    listener.onSell(material.getName());
                }
            }
        });

        attachPlaceholderListener();
        // Filled right away so the row shows correct data before the first message or timer tick.
        refresh();
    }

    private void attachPlaceholderListener() {
        sellButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });
    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }

    private void refresh() {
        ImageUtils.applyRegion(icon, UiTextureCache.findRegion(material.getName()));
        nameLabel.setText(material.getTitle());
        // The price comes from the building, not from the material.
        priceLabel.setText(String.valueOf(building.getTradeCost(material.getName())));
        int count = MessageDispatcher.getGame().gameData.getMaterialAmount(material.getName());
        // Zero owned disables the button and tints it red; any positive count enables it with the
        // default tint.
        if (count > 0) {
            ActorTint.tintDefaultRecursive(sellButton);
            sellButton.setTouchable(Touchable.enabled);
        } else {
            sellButton.setTouchable(Touchable.disabled);
            ActorTint.tintRedRecursive(sellButton);
        }
        countLabel.setText("" + count);
    }

    @Override
    public void onMessage(String messageType, Object params) {
        if (messageType.equals("RESOURCE_AMOUNT_CHANGED")) {
            // Any resource change refreshes the row, not only changes to this material.
            refresh();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }

    @Override
    public void init(CompositeActor actor) {

    }

    @Override
    public void act(float delta) {
        // Checks before adding delta, so a refresh runs on the first frame after five seconds have
        // built up. At a 1/60 s delta that is about every 300 frames, and elapsed then restarts
        // from that frame's delta.
        if (elapsed >= 5) {
            elapsed = 0;
            refreshTimed();
        }
        elapsed += delta;
    }

    private void refreshTimed() {
        refresh();
    }

    @Override
    public void dispose() {

    }

    public void setListener(SellListener listener) {
        this.listener = listener;
    }
}
