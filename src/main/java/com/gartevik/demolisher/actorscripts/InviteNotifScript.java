/*
 * Shows an invite count in a bouncing label built from the child actor named notif. The
 * constructor registers the script for INVITE_REWARD_RECEIVED, and init builds the label and sets
 * its starting value. Each message carries the count as a numeric string. It is shown as is, or,
 * once TUTORIAL_INVITE_REWARD_RECEIVED is in the data source, shown plus one with an analytics
 * event.
 */
package com.gartevik.demolisher.actorscripts;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class InviteNotifScript implements MessageObserver, IActorScript {

    private CompositeActor actor;
    private final MainGame game;
    private BouncingLabelScript inviteText;

    public InviteNotifScript(MainGame game) {
        this.game = game;
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor item) {
        this.actor = item;

        inviteText = new BouncingLabelScript();
        inviteText.init(this.actor.getItem("notif", CompositeActor.class));

        refreshCount();

        // This replaces the value from refreshCount, so the label starts at 1 when the data source
        // holds the key and at 0 otherwise.
        if(MessageDispatcher.getGame().dataSource.contains("TUTORIAL_INVITE_REWARD_RECEIVED")){
            inviteText.setValueAnimated("1");
        }else{
            inviteText.setValueAnimated("0");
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
        return new String[]{"INVITE_REWARD_RECEIVED"};
    }

    @Override
    public void onMessage(String messageName, Object payload) {
        if(messageName.equals("INVITE_REWARD_RECEIVED")) {
            String value = (String) payload;

            if(MessageDispatcher.getGame().dataSource.contains("TUTORIAL_INVITE_REWARD_RECEIVED")){
                //add to invite count
                int inviteNotifCount = Integer.parseInt(value);
                inviteNotifCount++;
                inviteText.setValueAnimated(String.valueOf(inviteNotifCount));
                AnalyticsListener.getInstance().sendEventValue("WAS_INVITED", "true");
            }else{
                inviteText.setValueAnimated(String.valueOf(value));
            }


        }
    }

    private void refreshCount() {
        // Sums the owned-material count and the number of chests.
        int inviteNotifCount = game.gameData.countOwnedMaterials() + game.gameData.getChests().size;
        inviteText.setValueAnimated(String.valueOf(inviteNotifCount));
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
