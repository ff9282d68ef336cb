/*
 * Presents one trade location as a row with icon, name, duration and item count, and forwards its
 * select and unlock buttons to a TradeLocationListener. The constructor looks up the widgets,
 * wires the buttons and fills the row once. The owner then calls setListener and uses enableSelect
 * and disableSelect to decide whether the location can be chosen. It is not an actor script, so it
 * gets no act calls, and refresh runs only from the constructor.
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
import com.gartevik.demolisher.data.vo.TradeLocationVO;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.TimeCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class TradeLocationItemScript implements MessageObserver {

    /**
     * Both callbacks receive the row's own location object.
     */
    public interface TradeLocationListener {
        void onSelect(TradeLocationVO location);

        void onUnlock(TradeLocationVO location);
    }

    private CompositeActor actor;
    private TradeLocationVO location;
    private Image icon;
    private Label nameLabel;
    private Label timeLabel;
    private Label countLabel;
    private CompositeActor selectButton;
    private CompositeActor unlockButton;
    private TradeLocationListener listener;

    /**
     * The location passed here is kept for the life of the row and returned by getLocation.
     */
    public TradeLocationItemScript(CompositeActor actor, TradeLocationVO location) {
        MessageDispatcher.register(this);
        this.actor = actor;
        this.location = location;

        icon = this.actor.getItem("icon", Image.class);
        nameLabel = this.actor.getItem("name", Label.class);
        timeLabel = this.actor.getItem("timeLbl", Label.class);
        countLabel = this.actor.getItem("itemsCountLbl", Label.class);

        selectButton = this.actor.getItem("selectBtn", CompositeActor.class);
        selectButton.addScript(new PressFeedbackScript());

        unlockButton = this.actor.getItem("unlockBtn", CompositeActor.class);
        unlockButton.addScript(new PressFeedbackScript());

        attachListeners();
        refresh();
    }

    public void setListener(TradeLocationListener listener) {
        this.listener = listener;
    }

    private void attachListeners() {
        selectButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Without a listener a click does nothing, not even the click sound.
                if (listener != null) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    listener.onSelect(location);
                }
            }
        });
        unlockButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (listener != null) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    listener.onUnlock(location);
                }
            }
        });
    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }

    private void refresh() {
        // The icon region is looked up by the location's region name.
        ImageUtils.applyRegionByName(icon, location.region);
        nameLabel.setText(location.name);
        // The duration uses TimeCache's large-duration format; the count is the size of the
        // location's items collection.
        timeLabel.setText(String.valueOf(TimeCache.formatLargeDuration(location.duration)));
        countLabel.setText(String.valueOf(location.items.size));
        // The unlock button is hidden each time the row is filled.
        unlockButton.setVisible(false);
    }

    /**
     * Restores the default tint and lets the select button take touches again.
     */
    public void enableSelect() {
        ActorTint.tintDefaultRecursive(selectButton);
        selectButton.setTouchable(Touchable.enabled);
    }

    /**
     * Tints the select button red and stops it taking touches, so onSelect cannot fire from it.
     */
    public void disableSelect() {
        ActorTint.tintRedRecursive(selectButton);
        selectButton.setTouchable(Touchable.disabled);
    }

    @Override
    public void onMessage(String messageType, Object params) {
        if (messageType.equals("RESOURCE_AMOUNT_CHANGED")) {

        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }

    public TradeLocationVO getLocation() {
        return location;
    }


}
