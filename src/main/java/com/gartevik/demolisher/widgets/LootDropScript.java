/*
 * Plays the loot and chest pop-up animations in response to dispatcher messages. On LOOT_DROPPED,
 * drops are sorted by material cost into up to five item slots of resourceGroup, root is centred
 * for the number of drops, and the slots fade in and rise one after another before fading and
 * hiding; act keeps the group above the current mine depth through the camera transform. On
 * CHEST_DROPPED, a chest image rises and then flies toward the HUD warehouse actor before hiding.
 * chestShowing links the two: while a chest is animating, new loot is ignored.
 */
package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.LootCollection;
import com.gartevik.demolisher.data.vo.DropVO;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Класс для отображения анимации падения лута
 */
public class LootDropScript implements MessageObserver, IActorScript {

    /**
     * Holds slots item0 to item4, each with an img and a val child; hideItems and fillItems look
     * up all five.
     */
    protected CompositeActor resourceGroup;
    protected CompositeActor chestGroup;

    private com.uwsoft.editor.renderer.scene2d.CompositeActor root;
    private LootCollection lootData;
    private int dropCount;
    protected MainGame game;

    /**
     * World point with x 0 and the current row's depth as y, set in layoutItems; act copies it
     * into currentPosition before the camera transform, so only layoutItems changes it.
     */
    private Vector2 targetPosition = new Vector2();
    private Vector2 currentPosition = new Vector2();

    /**
     * Sum of the item sequences' durations, computed in animateItems.
     */
    private float elapsed = 0f;
    private boolean chestShowing = false;

    public LootDropScript(MainGame game) {
        this.game = game;
        // Registers with the dispatcher as soon as it is built, before init has found its groups.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor root) {
        this.root = root;
        this.resourceGroup = (CompositeActor) root.getItem("resourceGroup");
        chestGroup = (CompositeActor) root.getItem("chestGroup");
        hideItems();
        resetChest();
    }

    @Override
    public void act(float delta) {
        currentPosition.set(targetPosition);
        // Adding 160 px and subtracting root's y makes the offset relative to root, which holds
        // resourceGroup, so the items sit above the current row.
        float depth = GameContext.applyCameraTransform(currentPosition).y;
        resourceGroup.setY(depth + GameContext.pixelsToWorldHeight(160) - root.getY());
    }

    @Override
    public void dispose() {

    }

    /**
     * Loot arriving while a chest is showing is dropped, not queued.
     */
    public void showLoot(LootCollection lootCollection) {
        if (!chestShowing) {
            lootData = lootCollection;
            fillItems();
            layoutItems();
            resourceGroup.setVisible(true);
            animateItems();
        }
    }

    private void fillItems() {
        // A TreeMap keyed by cost orders drops by ascending cost; drops of equal cost share a list
        // in the drops map's iteration order. Explorable drops count as cost 0 and come first, and
        // every other drop needs its id in saveData.materials.
        TreeMap<Float, List<Map.Entry<String, DropVO>>> costSortedMap = new TreeMap<>();
        for (Map.Entry<String, DropVO> entry : lootData.drops.entrySet()) {
            float cost = entry.getValue().type.equals(DropVO.DropItemType.EXPLORABLE) ? 0f : (float) game.saveData.materials.get(entry.getKey()).getCost();
            if (!costSortedMap.containsKey(cost)) costSortedMap.put(cost, new ArrayList<Map.Entry<String, DropVO>>());
            costSortedMap.get(cost).add(entry);
        }
        // dropCount counts every drop, including any past item4, for which no slot is filled.
        dropCount = 0;
        List<Map.Entry<String, DropVO>> sortedDrops = new ArrayList<>();
        for (List<Map.Entry<String, DropVO>> sameCost : costSortedMap.values()) sortedDrops.addAll(sameCost);
        Iterator<Map.Entry<String, DropVO>> i = sortedDrops.iterator();
        while (i.hasNext()) {
            Map.Entry<String, DropVO> mapEntry = i.next();
            String resId = mapEntry.getKey();
            DropVO dropVO = mapEntry.getValue();
            CompositeActor item0 = (CompositeActor) resourceGroup.getItem("item" + dropCount);
            if (item0 != null) {
                Image itemImg = (Image) item0.getItem("img");
                TextureRegion region = UiTextureCache.findRegion(resId);
                itemImg.setDrawable(new TextureRegionDrawable(region));

                Label val = (Label) item0.getItem("val");
                val.setText(dropVO.amount + "");
            }
            dropCount++;
        }

        // Shows the first dropCount of the five slots and puts each back at y 0, undoing the
        // upward move of the previous animation.
        for (int i1 = 0; i1 < 5; i1++) {
            boolean b = i1 < dropCount;
            Actor item = resourceGroup.getItem("item" + i1);
            item.setVisible(b);
            item.setY(0);
        }
    }

    private void layoutItems() {
        //get initial position
        float depth = MineLogic.getDepthY(game.getGameLogic().getCurrentRow());
        targetPosition.set(0, depth);
        // Treats each slot as a fifth of root's width to centre only the used ones; e.g. stage
        // width 1080, root width 500 and 3 drops give 540 - 500 * 3 / 5 / 2 = 390.
        root.setX(game.stage.getWidth() / 2 - root.getWidth() * dropCount / 5 / 2);

        // act ignores its argument, so this only places resourceGroup now instead of on the next
        // frame.
        act(System.currentTimeMillis());
    }

    private void animateItems() {
        elapsed = 0;
        for (int i = 0; i < dropCount; i++) {
            Actor item = resourceGroup.getItem("item" + i);
            if (item != null) {

                // Alpha 0 hides each slot during its delay, and clearActions drops any sequence
                // left from an earlier drop.
                item.getColor().a = 0;
                item.clearActions();
                final int itemIndex = i;
                // Slot i waits 0.7 * i s, fades in while rising by its height plus 90 px, holds
                // 1.5 s, fades out and reports to onItemLanded.
                item.addAction(Actions.sequence(
                        Actions.delay(0.7f * i),
                        Actions.parallel(
                                Actions.fadeIn(0.7f),
                                Actions.moveBy(0, item.getHeight() + GameContext.pixelsToWorldHeight(90), 1f, Interpolation.swing)
                        ),
                        Actions.delay(1.5f),
                        Actions.fadeOut(0.4f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onItemLanded(itemIndex);
                            }
                        })
                ));
                // Each slot adds its delay plus 3.6 s; e.g. two slots give 3.6 + 4.3 = 7.9.
                elapsed += (0.7f * i) + 0.7f + 1f + 1.5f + 0.4f;
            }
        }
    }

    private void hideItems() {
        for (int i = 0; i < 5; i++) {
            Actor item = resourceGroup.getItem("item" + i);
            item.clearListeners();
        }
        resourceGroup.setVisible(false);
    }

    /**
     * The slot with the last index also hides the whole group.
     */
    public void onItemLanded(int i) {
        Actor item = resourceGroup.getItem("item" + i);
        item.setVisible(false);
        item.clearListeners();
        if (i == dropCount - 1) resourceGroup.setVisible(false);
    }

    /**
     * The chest starts at the group origin with alpha 0, rises by four times its height, pauses
     * 0.5 s, moves to the warehouse actor's x and y converted into root's local space, fades, and
     * then hideChest runs.
     */
    private void showChest(String id) {
        chestGroup.setVisible(true);
        // Re-centres root with whatever dropCount the last loot left.
        layoutItems();
        Log2.log("CHEST_DROPPED show");
        chestShowing = true;
        // The id must be present in saveData.chestListings; its chest supplies the texture region
        // name.
        String region = game.saveData.chestListings.get(id).getChest().getRegion();
        Image chestImg = (Image) chestGroup.getItem("img");
        chestImg.setX(0);
        chestImg.setY(0);
        chestImg.setDrawable(new TextureRegionDrawable(game.projectManager.getTextureRegion(region)));
        chestImg.getColor().a = 0;
        com.uwsoft.editor.renderer.scene2d.CompositeActor inventoryBtn = game.getGameScreen().hud.warehouseScript.getActor();
        Vector2 hidePos = new Vector2(inventoryBtn.getX(), inventoryBtn.getY());
        hidePos = root.stageToLocalCoordinates(hidePos);
        chestImg.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeIn(0.7f),
                        Actions.moveBy(0, chestImg.getHeight() * 4, 1f, Interpolation.swing)
                ),
                Actions.delay(0.5f),
                Actions.moveTo(hidePos.x, hidePos.y, 0.81f),
                Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        hideChest(chestImg);
                    }
                })
        ));
    }

    private void resetChest() {
        chestGroup.setVisible(false);
        chestShowing = false;
    }

    /**
     * Clearing chestShowing lets showLoot run again.
     */
    private void hideChest(Image chestImg) {
        chestImg.clearActions();
        chestImg.clearListeners();
        chestGroup.setVisible(false);
        chestShowing = false;
        Log2.log("CHEST_DROPPED hide");
    }

    @Override
    public String[] getMessages() {
        return new String[0];
    }

    @Override
    public void onMessage(String message, Object data) {
        if (message.equals("LOOT_DROPPED")) {
            showLoot((LootCollection) data);
        } else if (message.equals("CHEST_DROPPED")) {
            String id = (String) data;
            Log2.log("CHEST_DROPPED listen");
            showChest(id);
        }
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }
}
