/*
 * Turns guild chat events from a ChatClient into changes on the parent GuildDialog: event bubbles
 * in its left table, updates to its tabs, and changes to saved game data. The client gets an
 * adapter whose handlers mostly copy the untyped event into a final. They then post the work to
 * the render thread with Gdx.app.postRunnable, casting the event to the type that callback
 * carries. Bubbles built from chat messages are also registered in eventsTab.actors, so later
 * donation and claim events can find and change their rows.
 */
package com.gartevik.demolisher.ui.dialogs.guild.list;

import com.badlogic.gdx.Gdx;
import com.gartevik.demolisher.chat.ChatClient;
import com.gartevik.demolisher.chat.ChatEventAdapter;
import com.gartevik.demolisher.chat.ChatMessage;
import com.gartevik.demolisher.chat.GuildInfo;
import com.gartevik.demolisher.chat.RewardData;
import com.gartevik.demolisher.chat.UserProfile;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.ui.dialogs.guild.GuildDialog;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.TimeCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.ArrayList;

public class GuildRequestHandler {
    public boolean historyLoaded = false;
    private final GuildDialog parentDialog;
    /**
     * The adapter is created in a field initializer, before the constructor assigns parentDialog;
     * its handlers only read parentDialog when events arrive.
     */
    public ChatClient historyLoader = new ChatClient(new ChatEventAdapter() {
        // Rebuilds the left table from the whole history list, one bubble per message registered
        // under its roomName, then calls updateScroll(1f) and hides the loader; the join flag is
        // not used.
        @Override
        public void onHistory(Object event, boolean join) {
            final Object evnt = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<ChatMessage> history = (ArrayList<ChatMessage>) evnt;
                    parentDialog.leftTable.clear();
                    for (ChatMessage message : history) {
                        CompositeActor row = parentDialog.eventsTab.createBubble(message);
                        parentDialog.leftTable.add(row).padBottom(10).row();
                        parentDialog.eventsTab.actors.put(message.roomName, row);
                    }
                    parentDialog.updateScroll(1f);
                    parentDialog.guildLoader.hideLoading();
                    System.out.println("history = " + history.size());
                }
            });
        }

        @Override
        public void onLeave(Object event) {
            final Object evnt = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final ChatMessage obj = (ChatMessage) evnt;
                    int timeLeft = 0;
                    // A UserProfile payload with a coins value above zero is read as time left: it
                    // is formatted with TimeCache.formatClock, shown in an info dialog, and no
                    // bubble is added. Any other payload, or zero or below, is appended as a
                    // bubble.
                    if(obj.getEvent() instanceof UserProfile){
                        timeLeft = ((UserProfile)obj.getEvent()).getCoins();
                        if(timeLeft > 0){
                            String tl = TimeCache.formatClock(timeLeft);
                            MessageDispatcher.getGame().dialogManager.infoDialog.show("Requested after "+tl+"seconds","Info");
                            return;
                        }
                    }
                        CompositeActor row = parentDialog.eventsTab.createBubble(obj);
                        parentDialog.leftTable.add(row).padBottom(10).row();
                        parentDialog.eventsTab.actors.put(obj.roomName, row);

                        parentDialog.updateScroll(1f);

                }
            });
        }

        @Override
        public void onDonationReceived(Object event){
            final Object evnt = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The payload is an array holding the material id string and then an Integer
                    // count; the material is added, then the data source saves and is marked
                    // dirty.
                    Object[] data = (Object[]) evnt;
                    String id = (String) data[0];
                    int count = (Integer) data[1];
                    MessageDispatcher.getGame().gameData.addMaterial(id, count);
                    MessageDispatcher.getGame().dataSource.save();
                    MessageDispatcher.getGame().dataSource.markDirty();
                }
            });

        }

        @Override
        public void onDonations(Object event) {
        }

        @Override
        public void onClaim(Object event) {
            final Object evnt = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    UserProfile profile = (UserProfile) evnt;
                    // Only claims for the dialog's own guild are applied; the claim is recorded
                    // with the profile's title and level and saved before the row changes.
                    if (profile.getGuildName().equals(parentDialog.guildData.getName())) {
                        MessageDispatcher.getGame().gameData.recordClaim(profile.getTitle(), profile.getLevel());
                        String badge = profile.getBadge();
                        MessageDispatcher.getGame().dataSource.save();
                        // The row is looked up by the profile's badge and must be registered
                        // there, and both its donate and claim buttons are hidden after the claim.
                        CompositeActor row = parentDialog.eventsTab.actors.get(badge);
                        CompositeActor donateBtn = (CompositeActor) row.getItem("donateBtn");
                        CompositeActor claimBtn = (CompositeActor) row.getItem("claimBtn");
                        claimBtn.setVisible(false);
                        donateBtn.setVisible(false);
                    }
                }
            });

        }

        @Override
        public void onEventState(Object event) {
            final Object evnt = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    RewardData reward = (RewardData) evnt;
                    // Hides the loader and hands the reward data to the create tab.
                    parentDialog.guildLoader.hideLoading();
                    parentDialog.createTab.updateEventData(reward);
                }
            });

        }

        @Override
        public void onGuildState(Object event) {
            // The base handler runs first, synchronously. Every state then updates the info and
            // create tabs, while the members update, cheat flag and kick handling run only when
            // info.inGuild is set.
            super.onGuildState(event);
            final Object evnt = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GuildInfo info = (GuildInfo) evnt;
                    parentDialog.infoTab.applyUpdate(info);
                    parentDialog.createTab.updateLevel(info);
                    if (info.inGuild) {
                        Log2.log("onGuildStateChange and has full data");
                        MessageDispatcher.getGame().dialogManager.guildInfoDialog.applyMembersUpdate(info);
                        parentDialog.guildData.setCheat(info.cheat);
                        parentDialog.handleKick(info);
                    }
                }
            });

        }

        @Override
        public void onDonation(Object event) {
            final Object obj = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    UserProfile profile = (UserProfile) obj;
                    // The request row registered under the profile's badge is refilled by the
                    // events tab with the new donation state.
                    CompositeActor row = parentDialog.eventsTab.actors.get(profile.getBadge());
                    parentDialog.eventsTab.fillRequestBubble(row, profile);
                }
            });
        }

        @Override
        public void onJoin(Object event) {
            final Object obj = event;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The payload is a Boolean; a failed join shows the connection error and
                    // cancels the client.
                    if (!(Boolean) obj) {
                        parentDialog.showConnectionError();
                        historyLoader.cancel();
                    }
                }
            });

        }

        // Unlike most handlers, this one refreshes the create tab directly rather than posting to
        // the render thread.
        @Override
        public void onItemAccepted(String item) {
            parentDialog.createTab.refresh();
        }

        // Any message makes the client reconnect using the current guild's name.
        @Override
        public void onMessage(Object event) {
            historyLoader.reconnectClient(parentDialog.guildData.getName());
        }
    });

    public GuildRequestHandler(GuildDialog guildDialog) {
        this.parentDialog = guildDialog;
    }
}
