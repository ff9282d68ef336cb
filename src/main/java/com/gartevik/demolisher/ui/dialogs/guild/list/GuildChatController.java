/*
 * Builds the guild chat's bottom bar and turns chat messages into bubble actors for the chat list.
 * build adds a bar with chat and request buttons to the dialog's footer; away from desktop it also
 * registers a listener so text from the platform prompt is sent through the chat tab's history
 * loader. Each send scrolls the list to the end and re-lays it out. createBubble chooses a bubble
 * by the event's runtime type. The donate and claim buttons on request bubbles hand their results
 * to that same history loader.
 */
package com.gartevik.demolisher.ui.dialogs.guild.list;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.chat.ChatMessage;
import com.gartevik.demolisher.chat.ChatText;
import com.gartevik.demolisher.chat.JoinedEvent;
import com.gartevik.demolisher.chat.LeftEvent;
import com.gartevik.demolisher.chat.UserProfile;
import com.gartevik.demolisher.callbacks.MessageListener;
import com.gartevik.demolisher.ui.dialogs.guild.AmountDialog;
import com.gartevik.demolisher.ui.dialogs.guild.GuildDialog;
import com.gartevik.demolisher.ui.dialogs.guild.MaterialRequestScript;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;

public class GuildChatController {

    protected final int bubbleLimit = 10;
    protected HashMap<String, CompositeActor> actors = new HashMap<String, CompositeActor>();
    private GuildDialog dialog;
    private com.badlogic.gdx.scenes.scene2d.ui.Table chatList;
    private CompositeActor messageTemplate;
    private com.badlogic.gdx.scenes.scene2d.ui.Table chatTable;
    private CompositeActor requestContainer;


    public GuildChatController(GuildDialog dialog) {
        this.dialog = dialog;
        // Each field keeps a reference to the dialog's table as it is now; if the dialog later
        // swaps in a new table, this controller still holds the old one.
        this.chatList = dialog.contentTable;
        this.messageTemplate = dialog.header;
        this.chatTable = dialog.leftTable;
        this.requestContainer = dialog.footer;
    }


    public void build() {
        dialog.infoTab.init();

        CompositeActor chatContainer = MessageDispatcher.getGame().stage.createActor("requestResourceItem");
        // The scroll offset is the top edge of the bar, its y plus its height; for example, y 0
        // and height 120 give 120.
        dialog.scrollOffset = chatContainer.getY() + chatContainer.getHeight();
        chatList.invalidate();
        CompositeActor button;

        button = (CompositeActor) chatContainer.getItem("chatBtn");
        button.addScript(new PressFeedbackScript());
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // The bar stays hidden while the platform prompt is open; the message listener's
                // onStart and onMessage make it visible again.
                requestContainer.setVisible(false);
                if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    MessageDispatcher.getGame();
                    MainGame.gameServices.promptMessage();
                    requestContainer.setVisible(false);
                } else {
                    // On desktop a random number is sent instead of prompting for text
                    dialog.chatTab.historyLoader.sendMessage("" + MathUtils.random(10000, 999999));
                    requestContainer.setVisible(true);
                }
                // Scrolls to the end and invalidates up the hierarchy, so the list re-lays out
                // around the changed footer.
                dialog.updateScroll(1.0F);
                chatList.invalidateHierarchy();
            }
        });
        button = (CompositeActor) chatContainer.getItem("requestBtn");
        button.addScript(new PressFeedbackScript());
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                MessageDispatcher.getGame().dialogManager.resourceRequestDialog.setRequestMode(MaterialRequestScript.RequestMode.REQUEST);
            }
        });

        this.requestContainer.addActor(chatContainer);
        // Centres the bar in the footer, and the footer takes the bar's height; for example, a
        // 720-wide footer and a 400-wide bar put the bar at x 160.
        chatContainer.setX(this.requestContainer.getWidth() / 2.0F - chatContainer.getWidth() / 2.0F);
        this.requestContainer.setHeight(chatContainer.getHeight());
        // The listener is registered only off desktop, and only when game services exist; on
        // desktop the chat button sends directly instead.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop && MainGame.gameServices != null) {
            MessageDispatcher.getGame();
            MainGame.gameServices.setMessageListener(new MessageListener() {
                @Override
                public void onStart() {
                    requestContainer.setVisible(true);
                    chatList.invalidateHierarchy();
                }

                @Override
                public void onMessage(String text) {
                    dialog.chatTab.historyLoader.sendMessage(text);
                    dialog.updateScroll(1.0F);
                    requestContainer.setVisible(true);
                    chatList.invalidateHierarchy();
                }
            });
        }
    }


    /**
     * Picks a builder by the event's runtime type. Any other event type returns null, so callers
     * must cope with a missing bubble.
     */
    protected CompositeActor createBubble(ChatMessage m) {
        if (m.getEvent() instanceof ChatText)
            return createMessageBubble(m);
        if (m.getEvent() instanceof UserProfile)
            return createRequestBubble(m);
        if (m.getEvent() instanceof LeftEvent)
            return createLeaveBubble(m);
        if (m.getEvent() instanceof JoinedEvent)
            return createJoinBubble(m);
        return null;
    }


    /**
     * Writes the message's room and room name into the event's name and badge before filling the
     * bubble. The event's level is shown as the requested amount, and its title picks the material
     * icon; the icon stays as it is when the cache has no region. The message text, when present,
     * replaces the author as the shown name.
     */
    private CompositeActor createRequestBubble(ChatMessage m) {
        CompositeActor bubble = MessageDispatcher.getGame().stage.createActor("requestBubble");
        Label time = (Label) bubble.getItem("time");
        UserProfile ev = (UserProfile) m.getEvent();
        ev.setName(m.room);
        ev.setBadge(m.roomName);
        fillRequestBubble(bubble, ev);
        Label tf = (Label) bubble.getItem("name");
        Label requestedAmount = (Label) bubble.getItem("requestedAmount");
        requestedAmount.setText("" + ev.getLevel());

        if (m.text != null) {
            tf.setText(m.text);
        } else {
            tf.setText(m.author);
        }

        Image actor = (Image) bubble.getItem("img");
        com.badlogic.gdx.graphics.g2d.TextureRegion region = UiTextureCache.findRegion(ev.getTitle(), true);
        if (region != null) {
            actor.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(region));
        }

        // Elapsed seconds are the current time in seconds minus the message's time. For example,
        // now 1000 and message 880 give formatHms(120) followed by " ago"; an empty format result
        // shows "now".
        if (TimeCache.formatHms((int) (System.currentTimeMillis() / 1000L - m.time.intValue())).equals("")) {
            time.setText("now");
        } else {
            time.setText(TimeCache.formatHms((int) (System.currentTimeMillis() / 1000L - m.time.intValue())) + " ago");
        }
        return bubble;
    }

    /**
     * Shows rank as the donated amount and chooses which button to show. Online events hide both
     * buttons. Events whose guild name differs from the local user id get a donate button, and the
     * user's own events get a claim button. Listeners are cleared first, so filling the same
     * bubble again does not stack handlers.
     */
    protected void fillRequestBubble(CompositeActor bubble, final UserProfile ev) {
        CompositeActor infoBtn = (CompositeActor) bubble.getItem("infoBtn");
        final CompositeActor donateBtn = (CompositeActor) bubble.getItem("donateBtn");
        final CompositeActor claimBtn = (CompositeActor) bubble.getItem("claimBtn");
        claimBtn.clearListeners();
        donateBtn.clearListeners();

        Label donatedAmount = (Label) bubble.getItem("donatedAmount");
        donatedAmount.setText("" + ev.getRank());
        if (ev.isOnline()) {
            donateBtn.setVisible(false);
            claimBtn.setVisible(false);
        } else if (!ev.getGuildName().equals(dialog.guildData.getUserId())) {
            // Request from another player: offer donating
            if (ev.getRank() >= ev.getLevel()) {
                // A request that is already complete is disabled here. The click handler checks
                // again, because rank can grow after the bubble is filled.
                dialog.disableTouch(donateBtn);
            }
            donateBtn.setVisible(true);
            claimBtn.setVisible(false);
            donateBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    if (ev.getRank() >= ev.getLevel()) {
                        MessageDispatcher.getGame().dialogManager.infoDialog
                                .show("Request is already completed", "Donation is completed");
                        dialog.disableTouch(donateBtn);
                    } else {
                        // Flagged users get a localized notice and the amount dialog is never
                        // opened.
                        if (dialog.guildData.isCheat()) {
                            MessageDispatcher.getGame().dialogManager.infoDialog
                                    .show(MessageDispatcher.localize("$CD_YOU_CANNOT_DONATE"),
                                            MessageDispatcher.localize("$CD_ATTENTION"));
                            return;
                        }
                        // The amount dialog gets the material, the requested amount and the
                        // donated amount; the amount chosen there goes to donateResources.
                        MessageDispatcher.getGame().dialogManager.setCountDialog.showBuy(ev
                                .getTitle(), ev.getLevel(), ev.getRank(), new AmountDialog.AmountCallback() {
                            @Override
                            public void onAmountChosen(int amount) {
                                donateResources(ev, amount);
                            }
                        });
                    }
                }
            });
        } else {
            // Own request: offer claiming once fully donated
            donateBtn.setVisible(false);
            claimBtn.setVisible(true);
            // Claiming is enabled once donated reaches or exceeds requested. Otherwise the button
            // is disabled and red.
            if (ev.getRank() >= ev.getLevel()) {
                claimBtn.setTouchable(Touchable.enabled);
                ActorTint.tintDefaultRecursive(claimBtn);
            } else {
                claimBtn.setTouchable(Touchable.disabled);
                ActorTint.tintRedRecursive(claimBtn);
            }
            claimBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");

                    if (ev.getRank() >= ev.getLevel()) {
                        // Hiding the button first stops it from taking more clicks while the claim
                        // is sent.
                        claimBtn.setVisible(false);
                        dialog.chatTab.historyLoader.claim(ev);
                    } else {
                        MessageDispatcher.getGame().dialogManager.infoDialog
                                .show("Requested amount is not donated", "Donation is incomplete");
                    }
                }
            });
        }
    }

    /**
     * Sends nothing unless the player holds at least the chosen amount of that material. The
     * outgoing profile carries the donor's guild id as name, the amount as level, the material as
     * title, the requester as guild name and the donor's user id as country.
     */
    private void donateResources(com.gartevik.demolisher.chat.UserProfile ev, int amount) {
        if (MessageDispatcher.getGame().gameData.getMaterialAmount(ev.getTitle()) >= amount) {
            UserProfile message = new UserProfile();
            message.setBadge(ev.getBadge());
            message.setName(dialog.guildInfo.getId());
            message.setLevel(amount);
            message.setTitle(ev.getTitle());
            message.setGuildName(ev.getGuildName());
            message.setCountry(dialog.guildData.getUserId());
            dialog.chatTab.historyLoader.donate(message);
        } else {
            MessageDispatcher.getGame().dialogManager.infoDialog
                    .show("Don't have enough resources to donate", "Earn resources");
        }
    }

    /**
     * Join and leave events get a single centred line. Every other event gets a "me" or "other"
     * layout with name, wrapped text and age, and the bubble height is sized to fit its content.
     */
    public CompositeActor createMessageBubble(ChatMessage m) {
        CompositeActor bubble = MessageDispatcher.getGame().stage.createActor("messageBubble");
        if ((m.getEvent() instanceof JoinedEvent) || (m.getEvent() instanceof LeftEvent)) {
            bubble.getItem("me").setVisible(false);
            bubble.getItem("other").setVisible(false);
            CompositeActor message = (CompositeActor) bubble.getItem("leaveJoin");
            message.setVisible(true);
            Image bg = (Image) message.getItem("bg");
            if ((m.getEvent() instanceof JoinedEvent)) {
                // Joined and left events get two different fixed background colours.
                bg.setColor(0.4745098F, 0.6117647F, 0.23137255F, 1.0F);
            } else {
                bg.setColor(0.654902F, 0.2627451F, 0.2627451F, 1.0F);
            }
            // The bubble takes only the height of the join/leave row, and the row sits at y 0, so
            // the hidden me and other rows add no space.
            bubble.setHeight(message.getHeight());
            message.setY(0.0F);
            Label tf = (Label) message.getItem("text");
            String name = m.author;
            // Text, when set, replaces the author; otherwise a non-null suffix is appended, so
            // author "Ann" with suffix "(mod)" shows "Ann (mod)".
            if (m.text != null) {
                name = m.text;
            } else {
                if (m.suffix != null) {
                    name = m.author + " " + m.suffix;
                }
            }
            tf.setText(name + " " + m.getEvent().getText() + " the guild");
            tf.setColor(Color.WHITE);
        } else {
            Label memberName;
            CompositeActor message;
            Label messageTF;
            Label time;
            // A message whose userId equals the local user id uses the "me" layout; every other
            // message uses "other".
            if (m.userId.equals(dialog.guildData.getUserId())) {
                message = (CompositeActor) bubble.getItem("me");
                bubble.getItem("me").setVisible(true);
                bubble.getItem("other").setVisible(false);
                memberName = (Label) message.getItem("memberName");
                messageTF = (Label) message.getItem("message");
                time = (Label) message.getItem("time");
            } else {
                message = (CompositeActor) bubble.getItem("other");
                bubble.getItem("me").setVisible(false);
                bubble.getItem("other").setVisible(true);
                memberName = (Label) message.getItem("memberName");
                messageTF = (Label) message.getItem("message");
                time = (Label) message.getItem("time");
            }

            bubble.getItem("leaveJoin").setVisible(false);
            String name = m.author;
            if (m.text != null) {
                name = m.text;
            } else {
                if (m.suffix != null) {
                    name = name + " " + m.suffix;
                }
            }
            memberName.setText(name);
            messageTF.setText(m.getEvent().getText());
            messageTF.setWrap(true);
            // Wrapping and then taking the preferred height lets the message label grow to as many
            // lines as the text needs before the labels are stacked.
            messageTF.setHeight(messageTF.getPrefHeight());
            Image bg = (Image) message.getItem("bg");
            // Stack time, message and name upwards, separated by half the time label's height
            float padding = time.getHeight() * 0.5F;
            messageTF.setY(time.getY() + time.getHeight() + padding);
            memberName.setY(messageTF.getY() + messageTF.getHeight() + padding);
            bg.setHeight(memberName.getY() + memberName.getHeight() - time.getY() + 2.0F * padding);
            message.setHeight(bg.getHeight());
            bubble.setHeight(bg.getHeight());
            if (TimeCache.formatHms((int) (System.currentTimeMillis() / 1000L - m.time.intValue())).equals("")) {
                time.setText("now");
            } else {
                time.setText(TimeCache.formatHms((int) (System.currentTimeMillis() / 1000L - m.time.intValue())) + " ago");
            }
        }
        return bubble;
    }


    private CompositeActor createLeaveBubble(ChatMessage m) {
        return createMessageBubble(m);
    }

    private CompositeActor createJoinBubble(ChatMessage m) {
        return createMessageBubble(m);
    }
}
