package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * Tracks how many invite rewards are waiting and offers them through a claim button. It listens
 * for "INVITE_REWARD_RECEIVED", which sets the count, and "REWARD_INVITE_CHEST", which adds a rare
 * chest at once. While the "TUTORIAL_INVITE_REWARD_RECEIVED" config flag is true, the shown value
 * is one more than the count, and the next claim also grants a rare chest and clears the flag.
 * Each claim then opens the platform invite screen.
 */
public class InviteRewardDialog extends BaseDialog implements MessageObserver{

    private CompositeActor claimButton;
    private com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel10;
    private com.badlogic.gdx.scenes.scene2d.ui.Label descLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label valueLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Image itemBackground;
    /**
     * Starts at 0; the 0-to-non-zero step drives the notification in setRewardCount.
     */
    private int rewardCount;

    public InviteRewardDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor) {
        super(dialogManager, dialogCompositeActor);

        // Registered in the constructor, so messages can arrive before init; updateValue skips the
        // label until init has set it.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);

        claimButton = this.actor.getItem("claimBtn", CompositeActor.class);
        claimButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // The rare chest is granted only while the flag is true, and the flag is then
                // stored as "false". Only the first claim after it was set yields the chest; later
                // claims just open the invite screen.
                if (MessageDispatcher.getGame().dataSource.getBoolean("TUTORIAL_INVITE_REWARD_RECEIVED")) {
                    MessageDispatcher.getGame().gameData.addChest(MessageDispatcher.getGame().saveData.chestListings.get("rare").getChest());
                }
                MessageDispatcher.getGame().dataSource.setConfig("TUTORIAL_INVITE_REWARD_RECEIVED", "false");
                MainGame.platformBridge.openInvite();
            }
        });


        titleLabel10 = this.actor.getItem("title", com.badlogic.gdx.scenes.scene2d.ui.Label.class);

        descLabel = this.actor.getItem("desc", com.badlogic.gdx.scenes.scene2d.ui.Label.class);

        valueLabel = this.actor.getItem("val", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        itemBackground = this.actor.getItem("itemBg", com.badlogic.gdx.scenes.scene2d.ui.Image.class);

        updateValue(rewardCount+"");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Shows a notification only when the count goes from 0 to non-zero, not on every change. A
     * count of 0 closes the dialog if it is showing.
     */
    public void setRewardCount(int rewardCount) {

        if (rewardCount != 0 && this.rewardCount == 0){
            MessageDispatcher.getGame().touchHandler.showNotification(4, null, "New Reward received");
        }
        this.rewardCount = rewardCount;

        updateValue(rewardCount+"");

        if (this.rewardCount == 0) {
            if (this.shown) {
                close();
            }
        }
    }

    private void updateValue(String val) {
        if (valueLabel != null) {
            // While the flag is true, one is added to the shown number: a count of 2 displays "3".
            // val must parse as an int.
            if (MessageDispatcher.getGame().dataSource.getBoolean("TUTORIAL_INVITE_REWARD_RECEIVED")) {
                int i = Integer.parseInt(val)+1;
                valueLabel.setText("" + i);
            } else {
                valueLabel.setText(val);
            }
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"INVITE_REWARD_RECEIVED", "REWARD_INVITE_CHEST"};
    }

    @Override
    public void onMessage(String type, Object data) {
        if (type.equals("INVITE_REWARD_RECEIVED")){
            // data must be a String holding an integer, such as "3"; anything else makes the cast
            // or parseInt throw.
            setRewardCount(Integer.parseInt((String) data));
        } else
            if(type.equals("REWARD_INVITE_CHEST")) {
            MessageDispatcher.getGame().gameData.addChest(MessageDispatcher.getGame().saveData.chestListings.get("rare").getChest());
        }
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
