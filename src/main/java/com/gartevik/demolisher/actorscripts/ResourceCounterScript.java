/*
 * Shows a bouncing badge whose value is the number of new materials plus the number of chests in
 * game data. The badge is set on init and again on RESOURCE_AMOUNT_CHANGED, RESOURCE_SEEN and
 * CHEST_AMOUNT_CHANGED. Positive amounts from RESOURCE_AMOUNT_CHANGED also build a running total
 * through addCount.
 */
package com.gartevik.demolisher.actorscripts;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.util.ParamMap;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ResourceCounterScript implements MessageObserver, IActorScript {

    public CompositeActor actor;
    private final MainGame game;
    private int count = 0;
    private boolean initialized = false;

    private BouncingLabelScript notifier;

    public ResourceCounterScript(final MainGame game) {
        this.game = game;
        // Registered before init, while refreshLabel needs the notifier that init creates.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor item) {
        actor = item;
        notifier = new BouncingLabelScript();
        notifier.init(actor.getItem("notif", CompositeActor.class));


        refreshLabel();
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    // the first call only marks the counter as initialized
    public void addCount(int count) {
        if (initialized) {
            // With increments 3 then 5, count ends at 5, because the 3 only switched initialized
            // on.
            this.count += count;
        } else {
            initialized = true;
        }

    }

    public CompositeActor getActor() {
        return actor;
    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED", "RESOURCE_SEEN", "CHEST_AMOUNT_CHANGED"};
    }


    @Override
    public void onMessage(String message, Object data) {
        if (message.equals("RESOURCE_AMOUNT_CHANGED")) {
            ParamMap paramMap = (ParamMap) data;
            // The "count" parameter must be an integer string, or parseInt throws; zero and
            // negative changes are left out of the total, but the badge still refreshes.
            int add = Integer.parseInt(paramMap.get("count"));
            if (add > 0) this.addCount(add);

            refreshLabel();
        } else if (message.equals("RESOURCE_SEEN")) {
            refreshLabel();
        } else if (message.equals("CHEST_AMOUNT_CHANGED")) {
            refreshLabel();
        }
    }

    private void refreshLabel() {
        // The list's size() and the chests collection's size field are added together, so each new
        // material and each chest counts once.
        int resourcesCount = (game.gameData.getNewMaterials().size() + game.gameData.getChests().size);
        notifier.setValueAnimated(String.valueOf(resourcesCount));
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
