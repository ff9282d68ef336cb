/*
 * Drives one donation row of a guild item goal. It pulls labels, a material icon, a send button, a
 * done icon and a progress bar out of a CompositeActor and updates them as the item and its count
 * change. setItem should run before counts arrive, because setCount compares against maxItems,
 * which starts at 0. Pressing send opens a count dialog, and the chosen amount is donated only
 * when the player holds enough of the material; flying icons and a pulse animation follow. The
 * widget registers itself with MessageDispatcher for resource-change messages in game mode.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.actorscripts.ProgressBarScript4;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.ui.dialogs.guild.AmountDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ItemProgressWidget implements MessageObserver {

    private final Label itemName;
    private final Label itemsCount;
    private final CompositeActor materialContainer;
    private final Image materialImage;
    private final CompositeActor sendButton;
    private final CompositeActor doneIcon;
    private final CompositeActor progressBar;
    private ProgressBarScript4 progressScript;
    private String itemId;
    private int maxItems;
    /**
     * -1 means no count has been received yet, so the first setCount call with a non-negative
     * count is always applied.
     */
    private int currentCount = -1;

    public ItemProgressWidget(String itemId, CompositeActor root) {
        this.itemId = itemId;
        MessageDispatcher.register(this);
        itemName = (Label) root.getItem("itemName");
        itemsCount = (Label) root.getItem("itemsCount");

        materialContainer = (CompositeActor) root.getItem("materialContainer");
        // 1 = center alignment
        materialContainer.setOrigin(1);

        materialImage = (Image) materialContainer.getItem("img");
        sendButton = (CompositeActor) root.getItem("sendBtn");
        doneIcon = (CompositeActor) root.getItem("done");
        doneIcon.setVisible(false);
        progressBar = (CompositeActor) root.getItem("progressBar");

        // setCount drives the bar through this script, passing it count and maxItems.
        progressScript = new ProgressBarScript4();
        progressBar.addScript(progressScript);

        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The id is captured at click time, so if setItem changes the item while the
                // dialog is open, the donation still goes to the item the dialog was opened for.
                final String currentId = ItemProgressWidget.this.itemId;
                // The dialog receives maxItems and currentCount as they are at the moment of the
                // click.
                MessageDispatcher.getGame().dialogManager.setCountDialog.showBuy(currentId, maxItems, currentCount, new AmountDialog.AmountCallback() {
                    @Override
                    public void onAmountChosen(int value) {
                        showSendEffect(currentId, value);
                    }
                });
            }
        });
    }

    private void showSendEffect(String itemId, int amount) {
        // Negative amounts become 1, while zero is kept, so the loop below spawns no icons for it.
        if (amount < 0) amount = 1;

        // The donation happens only when the stored amount covers the request, for example 7 held
        // and 5 asked; otherwise neither the donation nor any effect occurs.
        if (MessageDispatcher.getGame().gameData.getMaterialAmount(itemId) >= amount) {
            MessageDispatcher.getGame().dialogManager.guildDialog.chatTab.historyLoader.donate(itemId, amount);

            if (amount > (0 - currentCount)) {
                int d = 0 - currentCount;
            }

            // at most five flying icons are shown
            for (int i = 0; i < (amount > 5 ? 5 : amount); i++) {
                // The index staggers each icon's start, so five icons start moving at 0.12, 0.24,
                // 0.36, 0.48 and 0.60 s.
                spawnItemEffect(itemId, i);
            }
        }
    }

    // Flies an item icon from the screen centre onto the material image.
    private void spawnItemEffect(String itemId, int i) {
        // The target is the material image's lower-left corner in stage coordinates, computed once
        // when the icon is spawned.
        Vector2 offPos = materialImage.localToStageCoordinates(new Vector2(0, 0));

        final Image effect = new Image(UiTextureCache.findRegion(itemId));
        effect.setPosition(MessageDispatcher.getGame().stage.getWidth() / 2.0f - effect.getWidth() / 2, MessageDispatcher.getGame().stage.getHeight() / 2.0f - effect.getHeight() / 2);
        MessageDispatcher.getGame().stage.addActor(effect);

        // Icon i waits 0.12*(i+1) s, flies for 0.12 s, then removes itself; for example, the third
        // icon (i=2) lands at 0.48 s.
        effect.addAction(Actions.sequence(Actions.delay(0.12f * (i + 1)), Actions.moveTo(offPos.x, offPos.y, 0.12f), Actions.run(new Runnable() {
            @Override
            public void run() {
                effect.remove();
            }
        })));
        // This runs once per icon, but playCompleteEffect clears earlier actions first, so only
        // the pulse from the last call plays to the end.
        playCompleteEffect();
    }

    private void playCompleteEffect() {
        // Clearing first restarts the pulse instead of stacking scale actions on the container.
        materialContainer.clearActions();

        // Transform is switched on only for the pulse, because scene2d group scaling needs it, and
        // switched off afterwards. The sequence waits 0.5 s, grows to 1.3 over 0.25 s and returns
        // to 1 over 0.12 s.
        materialContainer.addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                materialContainer.setTransform(true);
            }
        }), Actions.delay(0.5f), Actions.scaleTo(1.3f, 1.3f, 0.25f), Actions.scaleTo(1, 1, 0.12f), Actions.run(new Runnable() {
            @Override
            public void run() {
                materialContainer.setTransform(false);
            }
        })));
    }

    /**
     * Rebinds the row: icon, title and send/done state. The title lookup requires itemId to have
     * an entry in saveData.materials.
     */
    public void setItem(String itemId, int maxItems) {
        this.itemId = itemId;
        this.maxItems = maxItems;
        ImageUtils.applyRegion(materialImage, UiTextureCache.findRegion(itemId));
        itemName.setText(MessageDispatcher.getGame().saveData.materials.get(itemId).getTitle());

        // Uses the count already held; for example, a currentCount of 10 against a new maxItems of
        // 10 shows the done icon at once.
        if (currentCount >= maxItems) {
            doneIcon.setVisible(true);
            sendButton.setVisible(false);
        } else {
            doneIcon.setVisible(false);
            sendButton.setVisible(true);
        }

        refreshSendState();
    }

    public void setCount(final int count) {
        // Repeated calls with the same count do nothing, so the fade is not restarted.
        if (currentCount != count) {
            itemsCount.clearActions();
            // The label text and currentCount change only at the midpoint of the fade, 0.11 s
            // later, so currentCount holds the old value until then.
            itemsCount.addAction(Actions.sequence(Actions.fadeOut(0.11f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The displayed count is clamped to the maximum: a count of 12 with maxItems
                    // 10 shows 10/10.
                    if (count <= maxItems) {
                        itemsCount.setText(count + "/" + maxItems);
                    } else {
                        itemsCount.setText(maxItems + "/" + maxItems);
                    }
                    currentCount = count;
                }
            }), Actions.fadeIn(0.15f)));
            progressScript.setProgress(count, maxItems);

            // Visibility switches immediately rather than after the fade.
            if (count >= maxItems) {
                doneIcon.setVisible(true);
                sendButton.setVisible(false);
            } else {
                doneIcon.setVisible(false);
                sendButton.setVisible(true);
            }

            refreshSendState();
        }
    }

    /**
     * The disabled state makes the button untouchable and tints it and its children red;
     * enableSend reverses both.
     */
    public void disableSend() {
        sendButton.setTouchable(Touchable.disabled);
        ActorTint.tintRedRecursive(sendButton);
    }

    public void enableSend() {
        sendButton.setTouchable(Touchable.enabled);
        ActorTint.tintDefaultRecursive(sendButton);
    }

    /**
     * Send is enabled whenever the player holds at least one of the current item, regardless of
     * how many the goal still needs.
     */
    public void refreshSendState() {
        int resCount = MessageDispatcher.getGame().gameData.getMaterialAmount(itemId);
        if (resCount > 0) {
            enableSend();
        } else {
            disableSend();
        }
    }

    /**
     * Subscribes only to RESOURCE_AMOUNT_CHANGED, and getModes limits delivery to GAME mode.
     */
    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String type, Object data) {
        if (type.equals("RESOURCE_AMOUNT_CHANGED")) {
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
